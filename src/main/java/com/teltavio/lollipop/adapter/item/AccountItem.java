package com.teltavio.lollipop.adapter.item;

/**
 * One account settings row: its position, title, value and the value's colour (a colour int).
 */
public class AccountItem {
    private final int position;
    private final String title;
    private final String value;
    private final int valueColor;

    public AccountItem(int position, String title, String value, int valueColor) {
        this.position = position;
        this.title = title;
        this.value = value;
        this.valueColor = valueColor;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getValueColor() {
        return valueColor;
    }
}
