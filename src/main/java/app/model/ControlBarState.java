package app.model;

/**
 * Which of the four book buttons are open: books 1 to 3 when owned, book 4 always.
 */
public class ControlBarState {
    public boolean defaultEnabled;
    /**
     * Each flag switches its book's button image from off to on.
     */
    public boolean book1Owned;
    public boolean book2Owned;
    public boolean book3Owned;
}
