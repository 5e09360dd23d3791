package com.qualevex.msjz.model;

/**
 * One row of a function list: its name and what a tap on it does.
 */
public class ModelFunction {
    private String name;
    private OnClickListener listener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OnClickListener getListener() {
        return listener;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * getListener is null until setListener is called, so a caller checks before onClicked.
     */
    public interface OnClickListener {
        void onClicked();
    }
}
