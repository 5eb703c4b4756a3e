/*
 * Page control that keeps the owning controller and the settings key for its page size, and
 * installs PaginationSkin, which uses both to add a saved per-page selector.
 */
package com.ralsabex.core.ui;

import com.ralsabex.controllers.abstracts.BaseController;

import javafx.scene.control.Skin;

public class Pagination extends javafx.scene.control.Pagination
{
    private String keyPerPage;
    private BaseController baseController;
    
    public Pagination(BaseController baseController, String keyPerPage)
    {
        this.keyPerPage = keyPerPage;
        this.baseController = baseController;
    }
    
    public BaseController getBaseController()
    {
        return baseController;
    }
    
    public String getKeyPerPage()
    {
        return keyPerPage;
    }
    
    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new PaginationSkin(this);
    }
}
