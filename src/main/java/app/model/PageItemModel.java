package app.model;

/**
 * One memory-game card: its word, its image name (null on a word-only card) and its state.
 */
public class PageItemModel {
    public String word;
    public String image;
    public boolean flipped;
    public boolean matched;
    /**
     * Set while a tapped card waits to be compared with a second one.
     */
    public boolean pending;
    /**
     * isTop and isBottom each show one of the card's dividers.
     */
    public boolean isTop;
    public boolean isBottom;
}
