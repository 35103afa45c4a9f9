/*
 * Renders one evaluation-requirement row from an EvaluaRequireResponse whose metadata holds a JSON
 * object of optional fields. convert sets the platform title from the shared order and the type
 * title, then checks that the metadata parses. It then passes the row to one builder chosen by the
 * item's type. Every builder first hides the picture-count, video, keyword and extra-requirement
 * rows and then shows only those its JSON fields fill in, so a recycled row never keeps rows from
 * its previous item. setOrdersResponse must be called before binding for the platform title to
 * appear.
 */
package com.dalvanix.lhm.ui.evalua.adapter;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.EvaluaRequireResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluaRequirementAdapter extends BaseDelegateAdapter<EvaluaRequireResponse> {

    /**
     * Shared by every row. It is read only to pick the platform title, and a change shows only on
     * the next bind.
     */
    private OrdersResponse ordersResponse;

    public void setOrdersResponse(OrdersResponse ordersResponse) {
        this.ordersResponse = ordersResponse;
    }

    public EvaluaRequirementAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, EvaluaRequireResponse evaluaRequireResponse, int position) {
        if (evaluaRequireResponse == null) {
            return;
        }
        // Only platform "2" gets the alternative title, and any other value, null included, gets
        // the default one. With no order set, tv_title is not written and keeps its previous text.
        if (ordersResponse != null) {
            //2=拼多多 其余都是淘宝
            holder.setText(R.id.tv_title, "2".equals(ordersResponse.platform) ? "按要求在拼多多完成评价" : "按要求在淘宝完成评价");
        }
        holder.setText(R.id.tv_evalua_type, evaluaRequireResponse.getTitle());
        // Missing or empty metadata leaves nothing to describe, so all four optional rows are
        // hidden and the type-specific builders are skipped.
        if (TextUtils.isEmpty(evaluaRequireResponse.getMetadata())) {
            holder.getView(R.id.ll_pic_num).setVisibility(View.GONE);
            holder.getView(R.id.ll_video).setVisibility(View.GONE);
            holder.getView(R.id.ll_key_content).setVisibility(View.GONE);
            holder.getView(R.id.ll_requirement).setVisibility(View.GONE);
            return;
        }
        // This parse only decides whether the metadata is valid JSON. A JSONException leaves
        // jsonObject null, and the row then gets the same all-hidden treatment as empty metadata.
        // Each builder below parses the string again itself.
        JSONObject jsonObject = null;
        try {
           jsonObject = new JSONObject(evaluaRequireResponse.getMetadata());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            holder.getView(R.id.ll_pic_num).setVisibility(View.GONE);
            holder.getView(R.id.ll_video).setVisibility(View.GONE);
            holder.getView(R.id.ll_key_content).setVisibility(View.GONE);
            holder.getView(R.id.ll_requirement).setVisibility(View.GONE);
            return;
        }
        // The type decides which JSON keys matter: keywords, picture bounds or video bounds. Any
        // other type value, including plain content, falls to initContentView and shows only the
        // two titles.
        if (evaluaRequireResponse.getType() == IuleConstant.CONTENT_KEY_SIMPLE) {
            initKeyWordsView(holder, evaluaRequireResponse);
        } else if (evaluaRequireResponse.getType() == IuleConstant.IMAGE_SIMPLE) {
            initImageView(holder, evaluaRequireResponse);
        } else if (evaluaRequireResponse.getType() == IuleConstant.VIDEO_SIMPLE) {
            initVideoView(holder, evaluaRequireResponse);
        } else {
            initContentView(holder, evaluaRequireResponse);
        }
    }

    /**
     * Joins keyword1 and keyword2 with a space after the first. For example, keyword1 "fast" with
     * keyword2 empty gives "fast ", which is not empty, so the keyword row is shown. With both
     * keywords absent the text is empty and the row stays hidden.
     */
    private void initKeyWordsView(ViewHolder holder, EvaluaRequireResponse evaluaRequireResponse) {
        // Rows are reset to hidden before parsing, so a JSON failure partway through still leaves
        // a consistent, mostly hidden row.
        holder.getView(R.id.ll_pic_num).setVisibility(View.GONE);
        holder.getView(R.id.ll_key_content).setVisibility(View.GONE);
        holder.getView(R.id.ll_video).setVisibility(View.GONE);
        holder.getView(R.id.ll_requirement).setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(evaluaRequireResponse.getMetadata());
            StringBuilder keyBuilder = new StringBuilder();
            if (jsonObject.has("keyword1") && !TextUtils.isEmpty(jsonObject.getString("keyword1"))) {
                keyBuilder.append(jsonObject.getString("keyword1"));
                keyBuilder.append(" ");
            }
            if (jsonObject.has("keyword2") && !TextUtils.isEmpty(jsonObject.getString("keyword2"))) {
                keyBuilder.append(jsonObject.getString("keyword2"));
            }
            holder.getView(R.id.ll_key_content).setVisibility(TextUtils.isEmpty(keyBuilder.toString()) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.tv_key_content, keyBuilder.toString());

            // otherDemand is the only key that reveals the extra-requirement row for keyword
            // items.
            if (jsonObject.has("otherDemand") && !TextUtils.isEmpty(jsonObject.getString("otherDemand"))) {
                holder.setText(R.id.tv_requirement, jsonObject.getString("otherDemand"));
                holder.getView(R.id.ll_requirement).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a picture-count range from picmin and picmax plus the suffix 张, and shows picother as
     * the extra requirement.
     */
    private void initImageView(ViewHolder holder, EvaluaRequireResponse evaluaRequireResponse) {
        holder.getView(R.id.ll_pic_num).setVisibility(View.GONE);
        holder.getView(R.id.ll_key_content).setVisibility(View.GONE);
        holder.getView(R.id.ll_video).setVisibility(View.GONE);
        holder.getView(R.id.ll_requirement).setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(evaluaRequireResponse.getMetadata());
            StringBuilder pictureBuilder = new StringBuilder();
            String picmin = null;
            String picmax = null;
            if (jsonObject.has("picmin") && !TextUtils.isEmpty(jsonObject.getString("picmin"))) {
                picmin = jsonObject.getString("picmin");
            }
            if (jsonObject.has("picmax") && !TextUtils.isEmpty(jsonObject.getString("picmax"))) {
                picmax = jsonObject.getString("picmax");
            }
            // Worked cases: picmin "1" with picmax "3" gives "1-3". Equal bounds "3" and "3"
            // collapse to "3". Only picmin "2" gives "2-", because the dash follows a non-empty
            // builder. Only picmax "5" gives "5", because the builder is still empty when the dash
            // is checked.
            if (!TextUtils.isEmpty(picmin) && !TextUtils.isEmpty(picmax)) {
                if (!picmin.equals(picmax)) {
                    pictureBuilder.append(picmin);
                    pictureBuilder.append("-");
                }
                pictureBuilder.append(picmax);
            } else {
                if (!TextUtils.isEmpty(picmin)) {
                    pictureBuilder.append(picmin);
                }
                if (!TextUtils.isEmpty(pictureBuilder.toString())) {
                    pictureBuilder.append("-");
                }
                if (!TextUtils.isEmpty(picmax)) {
                    pictureBuilder.append(picmax);
                }
            }
            // The suffix is added only to a non-empty range, so an empty range keeps the row
            // hidden on the next line.
            if (!TextUtils.isEmpty(pictureBuilder.toString())) {
                pictureBuilder.append("张");
            }
            holder.getView(R.id.ll_pic_num).setVisibility(TextUtils.isEmpty(pictureBuilder.toString()) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.tv_pic_num, pictureBuilder.toString());

            if (jsonObject.has("picother") && !TextUtils.isEmpty(jsonObject.getString("picother"))) {
                holder.setText(R.id.tv_requirement, jsonObject.getString("picother"));
                holder.getView(R.id.ll_requirement).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same range rules as initImageView, applied to videomin and videomax with the seconds suffix
     * 秒. For example, "10" and "15" display as "10-15秒". videoother fills the extra-requirement
     * row.
     */
    private void initVideoView(ViewHolder holder, EvaluaRequireResponse evaluaRequireResponse) {
        holder.getView(R.id.ll_pic_num).setVisibility(View.GONE);
        holder.getView(R.id.ll_key_content).setVisibility(View.GONE);
        holder.getView(R.id.ll_video).setVisibility(View.GONE);
        holder.getView(R.id.ll_requirement).setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(evaluaRequireResponse.getMetadata());
            StringBuilder timeBuilder = new StringBuilder();
            String videomin = null;
            String videomax = null;
            if (jsonObject.has("videomin") && !TextUtils.isEmpty(jsonObject.getString("videomin"))) {
                videomin = jsonObject.getString("videomin");
            }
            if (jsonObject.has("videomax") && !TextUtils.isEmpty(jsonObject.getString("videomax"))) {
                videomax = jsonObject.getString("videomax");
            }
            if (!TextUtils.isEmpty(videomin) && !TextUtils.isEmpty(videomax)) {
                if (!videomin.equals(videomax)) {
                    timeBuilder.append(videomin);
                    timeBuilder.append("-");
                }
                timeBuilder.append(videomax);
            } else {
                if (!TextUtils.isEmpty(videomin)) {
                    timeBuilder.append(videomin);
                }
                if (!TextUtils.isEmpty(timeBuilder.toString())) {
                    timeBuilder.append("-");
                }
                if (!TextUtils.isEmpty(videomax)) {
                    timeBuilder.append(videomax);
                }
            }
            if (!TextUtils.isEmpty(timeBuilder.toString())) {
                timeBuilder.append("秒");
            }
            holder.getView(R.id.ll_video).setVisibility(TextUtils.isEmpty(timeBuilder.toString()) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.tv_video, timeBuilder.toString());

            if (jsonObject.has("videoother") && !TextUtils.isEmpty(jsonObject.getString("videoother"))) {
                holder.setText(R.id.tv_requirement, jsonObject.getString("videoother"));
                holder.getView(R.id.ll_requirement).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content items carry no metadata fields this adapter displays, so only the resets run and the
     * row shows just its titles.
     */
    private void initContentView(ViewHolder holder, EvaluaRequireResponse evaluaRequireResponse) {
        holder.getView(R.id.ll_pic_num).setVisibility(View.GONE);
        holder.getView(R.id.ll_key_content).setVisibility(View.GONE);
        holder.getView(R.id.ll_video).setVisibility(View.GONE);
        holder.getView(R.id.ll_requirement).setVisibility(View.GONE);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_evalua_requirement;
    }
}
