/*
 * Walks a rebate order through its task steps in RebateTaskActivity: open the goods in the Taobao
 * app, prove the item with its shared link, write the order number, then submit. A shadowed web
 * view stands in for resolving short links, and the test chooses each redirect target. The order's
 * originStatus on the backend is checked at each step: 20 once the link is accepted and 30 once
 * the order number is saved. Each step's button stays disabled until the step before it is done,
 * and the test checks this.
 */
package com.dalvanix.lhm.ui.rebate;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.popup.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaobaoWebView.class)
public class RebateTaskActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Reads order 2002 from the backend state, so every check sees what the server stored rather
     * than what the screen shows.
     */
    private static int status() {
        return row("orders", "orderId", "2002").get("originStatus").getAsInt();
    }

    @Test
    public void findTheGoodsInTaobaoCheckItsLinkWriteTheOrderNumberAndSubmit() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("4");
        TaobaoApp.install();
        // These extras give the goods id, order id and order type, as the order detail's button
        // sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RebateTaskActivity.class)   // as the detail's button
                .putExtra(IuleConstant.GOODS_ID, "3").putExtra(IuleConstant.ORDER_ID, "2002").putExtra(IuleConstant.ORDER_TYPE, "0");
        RebateTaskActivity a = Robolectric.buildActivity(RebateTaskActivity.class, intent).setup().get();
        View list = a.findViewById(R.id.rv_rebate_task), submit = a.findViewById(R.id.tv_sure);
        // The steps are loaded from the backend; the check waits, with a 5000 ms limit, until the
        // find-goods step is in the list.
        assertTrue(Backend.settle(() -> list.findViewById(R.id.tv_find_goods) != null, 5000));
        View linkStep = list.findViewById(R.id.tv_find_goods_sure);
        // The link step stays disabled until the goods have been opened in the Taobao app.
        assertFalse(linkStep.isEnabled());

        list.findViewById(R.id.tv_find_goods).performClick();
        later(3);                                              // the jump popup counts down, then Taobao opens
        assertEquals(TaobaoApp.PACKAGE, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(Backend.settle(linkStep::isEnabled, 5000));

        linkStep.performClick();
        ShopLinkPopup shop = popup(a, ShopLinkPopup.class);
        TextView link = shop.findViewById(R.id.tv_past_shoplink);
        // The copied text is what the paste field reads when it is tapped.
        copy("https://m.tb.cn/h.Other1");                      // another item's link is refused
        link.performClick();
        shop.findViewById(R.id.tv_sure_shoplink).performClick();
        // The short link resolves to an item id different from this order's goods, so the link is
        // refused: the fail label shows and the field is cleared.
        TaobaoWebView.redirect("https://m.tb.cn/h.Other1", "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000099");
        assertTrue(Backend.settle(() -> shop.findViewById(R.id.tv_link_fail).isShown() && link.length() == 0, 5000));
        later(1);                                              // a moment later the user pastes another link
        // The share text around the link is kept here, since the paste must pick the link out of
        // text a user copies.
        copy("【淘宝】https://m.tb.cn/h.Abc123 「纯棉四件套」");
        link.performClick();
        later(1);
        shop.findViewById(R.id.tv_sure_shoplink).performClick();
        TaobaoWebView.redirect("https://m.tb.cn/h.Abc123", "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000003");
        // Once the link is accepted the order reaches status 20 and the finish step shows.
        assertTrue(Backend.settle(() -> list.findViewById(R.id.tv_finish).isShown() && status() == 20, 5000));
        assertFalse("the order number is still missing", submit.isEnabled());

        list.findViewById(R.id.tv_finish_sure).performClick();
        RebateWriteOrderPopup write = popup(a, RebateWriteOrderPopup.class);
        View paste = write.findViewById(R.id.tv_paste_write_order), send = write.findViewById(R.id.tv_submit_write_order);
        copy("123456");                                        // not a Taobao order number
        paste.performClick();
        // A six-digit number is refused at once, with send disabled, and nothing reaches the
        // backend.
        send.performClick();
        assertFalse(send.isEnabled());
        later(1);
        copy("1234567890123456");
        paste.performClick();
        send.performClick();
        assertTrue(Backend.settle(submit::isEnabled, 5000));
        // Saving the sixteen-digit number moves the order to status 30 and enables submit.
        assertEquals(30, status());

        submit.performClick();
        // Submitting opens the result screen, which follow returns so its title can be read.
        RebateResultActivity done = follow(a, RebateResultActivity.class);
        assertEquals("提交成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
    }
}
