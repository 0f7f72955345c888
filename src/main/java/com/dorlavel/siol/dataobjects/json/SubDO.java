package com.dorlavel.siol.dataobjects.json;

/**
 * One subtitle line of a unit video: its text and audio.
 */
public class SubDO {
    public String text;
    public String audio;
    /**
     * Not in the file: SubUnitAdapter marks the line being played.
     */
    public boolean selected;
}
