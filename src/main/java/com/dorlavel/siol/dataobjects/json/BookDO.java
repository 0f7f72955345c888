package com.dorlavel.siol.dataobjects.json;

import java.util.List;

/**
 * A book as read from assets/books/<bookId>/data.json.
 */
public class BookDO {
    public int order;
    public String title;
    /**
     * Gson leaves this null when the file has no units.
     */
    public List<UnitDO> units;
}
