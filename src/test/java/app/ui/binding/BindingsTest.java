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

import app.api.DrawableIds;
import app.api.LayoutIds;
import app.model.ControlBarState;
import app.model.PageItemModel;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private <T extends ViewDataBinding> T inflate(int layoutId) {
        return DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, null, false);
    }

    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookButtonsShowWhetherTheBookIsOwned() {
        ControlBarBinding binding = inflate(LayoutIds.fragmentBookList);
        ControlBarState state = new ControlBarState();
        state.defaultEnabled = true;
        state.book2Owned = true;
        binding.setState(state);
        binding.executePendingBindings();

        View root = binding.getRoot();
        assertEquals(DrawableIds.loopOff, image(root.findViewById(R.id.btn_book1)));
        assertEquals(DrawableIds.playOn, image(root.findViewById(R.id.btn_book2)));
        assertEquals(DrawableIds.prevOff, image(root.findViewById(R.id.btn_book3)));
        assertEquals(DrawableIds.speedOn, image(root.findViewById(R.id.btn_book4)));
    }

    @Test
    public void unitRowShowsOneStarPerCountAndItsTitle() {
        UnitBinding binding = inflate(LayoutIds.unitItem);
        UnitDO unit = new UnitDO();
        unit.order = 2;
        unit.title = "Sea";
        unit.starCount = 2;
        binding.setUnit(unit);
        binding.executePendingBindings();

        assertEquals("Unit 2 Sea", binding.titleView.getText().toString());
        assertEquals(DrawableIds.starOn, image(binding.container.getChildAt(0)));
        assertEquals(DrawableIds.starOn, image(binding.container.getChildAt(1)));
        assertEquals(DrawableIds.starOff, image(binding.container.getChildAt(2)));
    }

    @Test
    public void subtitleLineTakesTheSelectedColourOnlyWhileSelected() {
        SubTextBinding binding = inflate(LayoutIds.subUnitItem);
        SubDO sub = new SubDO();
        sub.text = "The sun is hot.";
        sub.selected = true;
        binding.setVariable(2, sub);
        binding.executePendingBindings();
        assertEquals("The sun is hot.", binding.label.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.text_selected), binding.label.getCurrentTextColor());

        sub.selected = false;
        binding.setVariable(2, sub);
        binding.executePendingBindings();
        assertEquals(ContextCompat.getColor(context, R.color.text_normal), binding.label.getCurrentTextColor());
    }

    @Test
    public void cardShowsItsWordAndOnlyTheDividersItIsMarkedWith() {
        PageItemBinding binding = inflate(LayoutIds.memoryCard);
        PageItemModel item = new PageItemModel();
        item.word = "crab";
        item.isTop = true;
        binding.setVariable(4, item);
        binding.executePendingBindings();

        ViewGroup root = (ViewGroup) binding.getRoot();
        assertEquals("crab", binding.label.getText().toString());
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        assertEquals(View.GONE, root.getChildAt(root.getChildCount() - 1).getVisibility());
    }
}
