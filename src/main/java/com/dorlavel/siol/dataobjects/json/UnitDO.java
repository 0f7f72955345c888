package com.dorlavel.siol.dataobjects.json;

import java.util.List;

/**
 * One unit; its order is shown as "Unit <order>" before the title.
 */
public class UnitDO {
    public int order;
    public String title;
    public List<WordDO> words;
    public VideoDO video;
    /**
     * Not in the file: UnitAdapter fills it from the stored progress.
     */
    public int starCount;
}
