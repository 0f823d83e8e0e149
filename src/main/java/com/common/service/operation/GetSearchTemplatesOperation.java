package com.common.service.operation;

import com.common.model.ui.UISearchTemplate;

/**
 * Builds the search form's template; its class name is the action of the broadcast that carries it.
 */
public interface GetSearchTemplatesOperation {
    UISearchTemplate getUISearchTemplate();

    String getCompanyPhone();
}
