/*
 * Selects three subtitle lines in turn through SubUnitAdapter. It checks that the listener heard
 * each selection in order, and that only the last line chosen keeps its selected flag, so
 * selecting a line clears the one before it.
 */
package app.book;

import static org.junit.Assert.assertEquals;

import com.dorlavel.siol.dataobjects.json.SubDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubUnitAdapterTest {
    @Test
    public void keepsExactlyOneLineSelected() {
        List<SubDO> subs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            subs.add(new SubDO());
        }
        List<Integer> played = new ArrayList<>();
        SubUnitAdapter adapter = new SubUnitAdapter(RuntimeEnvironment.getApplication(), subs, new SubUnitAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int position) {
                played.add(position);
            }

            @Override
            public void onItemClick(int position) {
            }
        });
        adapter.selectItem(0);
        adapter.selectItem(2);
        adapter.selectItem(1);

        assertEquals(List.of(0, 2, 1), played);
        assertEquals(List.of(false, true, false), List.of(subs.get(0).selected, subs.get(1).selected, subs.get(2).selected));
    }
}
