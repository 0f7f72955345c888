/*
 * A unit's video file and its subtitle lines, from the JSON.
 */
package com.dorlavel.siol.dataobjects.json;

import java.util.List;

public class VideoDO {
    public String file;
    public List<SubDO> subs;
}
