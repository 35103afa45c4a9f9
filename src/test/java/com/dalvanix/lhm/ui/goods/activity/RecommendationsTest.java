/*
 * Follows a Home goods card to its detail screen and checks that the detail lists recommendations.
 * It then checks that tapping one of them opens the free-tryouts detail for goods "1". Home comes
 * from the browse seed with user "1" signed in. The tall h3000dp screen gives the detail room to
 * lay its recommendations out.
 */
package com.dalvanix.lhm.ui.goods.activity;

import android.view.View;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dalvanix.lhm.config.IuleConstant.GOODS_ID;
import static com.dalvanix.lhm.ui.home.Browse.home;
import static com.dalvanix.lhm.ui.home.Browse.next;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.tap;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "更多推荐" under a goods detail (MoreRecommendAdapter), reached from a home goods card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class RecommendationsTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void theDetailListsRecommendedGoodsAndATapOpensTheirDetail() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        assertTrue(settle(() -> text(list, "四件套") != null));
        ((View) text(list, "四件套").getParent().getParent()).performClick();
        // Builds the detail from the intent Home started for the clicked card (the grandparent of
        // its name text), so the detail carries that card's goods id.
        GoodsRebateDetailsActivity detail = Robolectric.buildActivity(GoodsRebateDetailsActivity.class,
                next(home, GoodsRebateDetailsActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        // Both the heading and a recommended goods must show, because the heading alone does not
        // prove the rows are bound.
        assertTrue(settle(() -> text(root, "更多推荐") != null && text(root, "保温杯") != null));
        tap(root, "保温杯");
        assertEquals("1", next(detail, GoodsFreeTryoutsDetailsActivity.class).getStringExtra(GOODS_ID));
    }
}
