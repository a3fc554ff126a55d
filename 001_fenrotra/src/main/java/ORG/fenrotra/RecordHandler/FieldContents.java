/*
 * Plain holder for one parsed field: its start tag, an end tag, the data start and end offsets,
 * and an attribute DataDir, all set only through the constructor.
 */
package ORG.fenrotra.RecordHandler;

import ORG.fenrotra.ber.DataDir;

class FieldContents
{
    TagInfo tag;
    TagInfo endTag;
    int dataOffset;
    int endDataOffset;
    DataDir attributes;

    FieldContents(TagInfo tag, TagInfo endTag, int dataOffset, int endDataOffset, DataDir attributes)
    {
	this.tag = tag;
	this.endTag = endTag;
	this.dataOffset = dataOffset;
	this.endDataOffset = endDataOffset;
	this.attributes = attributes;
    }
    
    /**
     * tag, endTag and attributes may be null and are then left out; the two offsets are always
     * printed, with the attributes on the lines after their label.
     */
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	if (tag != null)
	    sb.append("Tag='").append(tag.tag).append("', ");
	if (endTag != null)
	    sb.append("endTag='").append(endTag.tag).append("', ");
	sb.append("dataOffset=").append(dataOffset).append(", endDataOffset=").append(endDataOffset);
	if (attributes != null)
	    sb.append("attributes:\n").append(attributes);
	return sb.toString();
    }
    
}
