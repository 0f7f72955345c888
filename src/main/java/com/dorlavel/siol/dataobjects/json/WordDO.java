/*
 * One word of a unit, with its image, audio and colour.
 */
package com.dorlavel.siol.dataobjects.json;

public class WordDO {
    public String word;
    public String image;
    public String audio;
    public String detailAudio;
    public String color;
}
