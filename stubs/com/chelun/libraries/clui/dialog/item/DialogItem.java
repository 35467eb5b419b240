// Replacement for the clui dialog item: one entry of a PersonalDialog list.
package com.chelun.libraries.clui.dialog.item;

public class DialogItem {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
