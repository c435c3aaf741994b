package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.talriro.utility.time.TimeCycle;

import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * Icons from the images folder beside a class (tests/com/talriro/utility/images).
 */
public class IconsTests {

	@Test
	public void findsIconsByNameSizeAndState() {
		ImageIcon icon = Icons.getIcon(IconsTests.class, "open", Icons.Size.SMALL, Icons.State.ENABLED, Icons.ToggleState.SELECTED);
		assertEquals(1, icon.getIconWidth());
		assertSame(icon, Icons.getIcon(IconsTests.class, "com.acme.open_small_ena_sel"));
		// each class's own images folder: the time package has none
		assertNull(Icons.getIcon(TimeCycle.class, "open_small_ena_sel"));
		// the toggle state applies to enabled icons only: open_small_dis, which is missing
		assertNull(Icons.getIcon(IconsTests.class, "open", Icons.Size.SMALL, Icons.State.DISABLED, Icons.ToggleState.SELECTED));
		assertNull(Icons.getIcon(IconsTests.class, "open", null, null, null));
	}
}
