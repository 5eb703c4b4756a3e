/*
 * A TableColumn carrying a garbaged flag for IGarbageAllowable; setGarbaged turns it on,
 * isGarbaged reads it, and nothing here turns it off.
 */
package com.ralsabex.controllers.components.tableView;

import com.ralsabex.interfaces.IGarbageAllowable;

import javafx.scene.control.TableColumn;

@SuppressWarnings("unchecked")
public class FilterableTableColumn<S, T> extends TableColumn<S, T> implements IGarbageAllowable {

    private boolean isGarbaged = false;

    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

}
