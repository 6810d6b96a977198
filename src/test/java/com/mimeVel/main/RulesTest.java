/*
 * Checks two rules by calling the real code: the background SpecialAdapter gives a row by its
 * place and the list's size, compared by drawable constant state, and where changeStringLength
 * cuts a name.
 */
package com.mimeVel.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.mimeVel.logic.ChangeCharset;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the list screens rest on: row backgrounds by place, and names cut to fit a row. */
public class RulesTest extends AppTestBase {

	@Test
	public void rowsTakeTheTopMiddleBottomOrSingleBackgroundByTheirPlace() {
		Context context = RuntimeEnvironment.getApplication();
		int[] backgrounds = { R.drawable.unbind_list_top_nor, R.drawable.unbind_list_center_nor,
				R.drawable.unbind_list_bottom_nor, R.drawable.unbind_list_top_1_nor };
		// One entry per list: its length is the row count, each value the backgrounds index that
		// row must get; {0, 1, 1, 2} is top, middle, middle, bottom.
		int[][] expected = { { 3 }, { 0, 2 }, { 0, 1, 1, 2 } };
		for (int[] places : expected) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < places.length; i++)
				rows.add(new HashMap<String, Object>());
			SpecialAdapter adapter = new SpecialAdapter(context, rows, R.layout.setlistitem, new String[0], new int[0],
					backgrounds[0], backgrounds[1], backgrounds[2], backgrounds[3]);
			for (int i = 0; i < places.length; i++)
				assertEquals("row " + i + " of " + places.length,
						context.getDrawable(backgrounds[places[i]]).getConstantState(),
						adapter.getView(i, null, new FrameLayout(context)).getBackground().getConstantState());
		}
	}

	@Test
	public void onlyNamesTooLongForARowAreCut() {
		assertEquals("alice", ChangeCharset.changeStringLength("alice"));
		// Exactly twelve characters stays whole, as the limit check is <=.
		assertEquals("twelve_chars", ChangeCharset.changeStringLength("twelve_chars"));
		// Thirteen is over the limit: 12 - 3 = 9 characters are kept, then "..." brings it back to
		// twelve.
		assertEquals("thirteen_...", ChangeCharset.changeStringLength("thirteen_char"));
	}
}
