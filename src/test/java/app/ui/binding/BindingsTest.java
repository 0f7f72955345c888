/*
 * Inflates data-binding layouts under the app theme, sets their variables and calls
 * executePendingBindings so the views update at once, then reads back text, colours, visibility
 * and drawables. Drawables are identified by the resource id Robolectric's shadow says they were
 * created from. It covers the book control bar, a unit row, a subtitle line and a memory card.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.SubDO;
import com.dorlavel.siol.dataobjects.json.UnitDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.ControlBarState;
import app.model.PageItemModel;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * Inflating through the app theme lets layouts that use theme attributes resolve them.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private <T extends ViewDataBinding> T inflate(int layoutId) {
        // Inflated with no parent and not attached, so the binding's root stands alone.
        return DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, null, false);
    }

    /**
     * getCreatedFromResId gives the drawable's source resource, which compares directly with
     * R.drawable values.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookButtonsShowWhetherTheBookIsOwned() {
        ControlBarBinding binding = inflate(R.layout.fragment_book_list);
        ControlBarState state = new ControlBarState();
        state.defaultEnabled = true;
        state.book2Owned = true;
        binding.setState(state);
        binding.executePendingBindings();

        View root = binding.getRoot();
        assertEquals(R.drawable.book1_off, image(root.findViewById(R.id.btn_book1)));
        assertEquals(R.drawable.book2_on, image(root.findViewById(R.id.btn_book2)));
        assertEquals(R.drawable.book3_off, image(root.findViewById(R.id.btn_book3)));
        // Book 4 shows on with no ownership flag, while books 1 and 3 show off because only book 2
        // is marked owned.
        assertEquals(R.drawable.book4_on, image(root.findViewById(R.id.btn_book4)));
    }

    @Test
    public void unitRowShowsOneStarPerCountAndItsTitle() {
        UnitBinding binding = inflate(R.layout.unit_item);
        UnitDO unit = new UnitDO();
        unit.order = 2;
        unit.title = "Sea";
        unit.starCount = 2;
        binding.setUnit(unit);
        binding.executePendingBindings();

        // The title joins "Unit", the order and the title: order 2 and "Sea" give "Unit 2 Sea".
        assertEquals("Unit 2 Sea", binding.titleView.getText().toString());
        assertEquals(R.drawable.star_on, image(binding.container.getChildAt(0)));
        assertEquals(R.drawable.star_on, image(binding.container.getChildAt(1)));
        // A starCount of 2 lights the first two stars and leaves the third off.
        assertEquals(R.drawable.star_off, image(binding.container.getChildAt(2)));
    }

    @Test
    public void subtitleLineTakesTheSelectedColourOnlyWhileSelected() {
        SubTextBinding binding = inflate(R.layout.sub_unit_item);
        SubDO sub = new SubDO();
        sub.text = "The sun is hot.";
        sub.selected = true;
        binding.setVariable(2, sub);
        binding.executePendingBindings();
        assertEquals("The sun is hot.", binding.label.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.text_selected), binding.label.getCurrentTextColor());

        sub.selected = false;
        // The variable is set again after selected changes so the binding reads the new flag
        // before it executes.
        binding.setVariable(2, sub);
        binding.executePendingBindings();
        assertEquals(ContextCompat.getColor(context, R.color.text_normal), binding.label.getCurrentTextColor());
    }

    @Test
    public void cardShowsItsWordAndOnlyTheDividersItIsMarkedWith() {
        PageItemBinding binding = inflate(R.layout.memory_card);
        PageItemModel item = new PageItemModel();
        item.word = "crab";
        item.isTop = true;
        binding.setVariable(4, item);
        binding.executePendingBindings();

        ViewGroup root = (ViewGroup) binding.getRoot();
        assertEquals("crab", binding.label.getText().toString());
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        // Only isTop is set, so the first child shows and the last one stays gone.
        assertEquals(View.GONE, root.getChildAt(root.getChildCount() - 1).getVisibility());
    }
}
