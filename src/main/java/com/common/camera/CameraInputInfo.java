/*
 * Immutable, serializable description of a picture request, holding a name, a description, the
 * image format and the largest width and height allowed; every value is fixed in the constructor
 * and read back through the getters.
 */
package com.common.camera;

import java.io.Serializable;

public class CameraInputInfo implements Serializable {
	private String name;
	private String description;
	private PictureType type;
	private int maxWidth;
	private int maxHeight;
	
	/**
	 * Image formats a request can ask for.
	 */
	public static enum PictureType {
		JPG,
		PNG,
		GIF;
	}
	
	public CameraInputInfo(String name, String description, PictureType type, int maxWidth, int maxHeight) {
		this.name = name;
		this.description = description;
		this.type = type;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	public String getName() {return this.name;}
	public String getDescription() {return this.description;}
	public PictureType getType() {return this.type;}
	public int getMaxWidth() {return this.maxWidth;}
	public int getMaxHeight() {return this.maxHeight;}
}
