package com.qualevex.msjz.model;

/**
 * A runtime permission with the title and text that explain why it is asked for.
 */
public class ModelPermission {
    /**
     * A permission name such as android.permission.CAMERA; title and prompt are the texts shown to
     * the user.
     */
    private String permission;
    private CharSequence title;
    private CharSequence prompt;

    public String getPermission() {
        return permission;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getPrompt() {
        return prompt;
    }
}
