/*
 * Immutable, serializable result of a picture request: whether a picture was taken, the file name
 * and size, and two names, all fixed at construction.
 */
package com.common.camera;

import java.io.Serializable;

public class CameraOutputInfo implements Serializable {
	private Boolean pictureTaken;
	private String fileName;
	private int fileSize;
	private String name;
	private String propertyName;
	
	/**
	 * The constructor takes fileSize as its last argument, not in field order.
	 */
	public CameraOutputInfo(Boolean pictureTaken, String fileName, String name, String propertyName, int fileSize) {
		this.pictureTaken = pictureTaken;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.name = name;
		this.propertyName = propertyName;
	}
	
	/**
	 * Boxed Boolean, so it returns null when the object was built with null.
	 */
	public Boolean isPictureTaken() {return this.pictureTaken;}
	public String getFileName() {return this.fileName;}
	public int getFileSize() {return this.fileSize;}
	public String getName() {return this.name;}
	public String getPropertyName() {return this.propertyName;}
}
