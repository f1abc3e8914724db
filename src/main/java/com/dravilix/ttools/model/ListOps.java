/*
 * Integer codes for alignment, sides, flags, rotation, orientation and fill, plus static helpers
 * that reposition an object in an ArrayList found by indexOf, so the first equal element is used.
 */
package com.dravilix.ttools.model;

import java.util.ArrayList;

public class ListOps
{
	public static final int ALIGN_LEFT = 0;

	public static final int ALIGN_CENTER = 1;

	public static final int ALIGN_RIGHT = 2;

	public static final int VALIGN_TOP = 0;

	public static final int VALIGN_BOTTOM = 2;

	public static final int SIDE_TOP = 0;

	public static final int SIDE_RIGHT = 1;

	public static final int SIDE_BOTTOM = 2;

	public static final int FLAG_BORDER = 4;

	public static final int FLAG_BOLD = 8;

	// rotation angles

	public static final int ROTATE_0 = 0;

	public static final int ROTATE_90 = 90;

	public static final int ROTATE_180 = 180;

	public static final int ROTATE_270 = 270;

	public static final int ORIENT_NONE = 0;

	public static final int ORIENT_ROW = 1;

	public static final int ORIENT_COLUMN = 2;

	public static final int FILL_NONE = 0;

	public static final int FILL_SOLID = 1;

	public static final int FILL_HATCH = 2;

	public static void insertAfter(ArrayList container, Object item, Object existing)
	{
		// If existing is absent, index is -1, and the item goes to the front of a non-empty list;
		// otherwise it lands right after existing: [a, b, c] after b gives [a, b, x, c].
		int index = container.indexOf(existing);

		if (index == 0 && container.size() == 1)
			container.add(item); // add as last
		else if (index == container.size() - 1)
			container.add(item); // append at the end
		else if (index == 0)
			container.add(1, item); // insert after the first
		else
			container.add(index + 1, item); // insert between
	}

	public static void moveUp(ArrayList container, Object item)
	{
		int index = container.indexOf(item);

		if (index >= 0)
		{
			item = container.remove(index);

			// Moving the first element up wraps it to the end, so [a, b, c] becomes [b, c, a].
			if (index == 0)
				container.add(item);
			else
				container.add(index - 1, item);
		}
	}

	public static void moveDown(ArrayList container, Object item)
	{
		int index = container.indexOf(item);
		int limit = container.size();

		if (index >= 0)
		{
			item = container.remove(index);
			// limit is taken before removal; the last element wraps to the front.
			if (index == limit - 1)
				container.add(0, item);
			else
				container.add(index + 1, item);
		}
	}

}
