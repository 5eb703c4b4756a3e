/*
 * Contract for filterable items: exclude and selected flags, a text form that can leave out the
 * root, and an observable integer change property.
 */
package com.ralsabex.interfaces;

import javafx.beans.value.ObservableValue;

public interface IFilterable {
    boolean isExclude();

    void setExclude(boolean exclude);

    boolean isSelected();

    void setSelected(boolean selected);

    String getFullText(boolean ignoreRoot);

    void setChangedProperty();
    ObservableValue<Integer> getChangedProperty();
}
