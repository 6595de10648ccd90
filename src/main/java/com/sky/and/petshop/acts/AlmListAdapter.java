/*
 * A BaseAdapter over alarm entries held as SkyDataMaps in source; when the list is empty it shows
 * a single row_nodata placeholder row. In edit mode each row shows a check whose state comes from
 * the SELECT_YN key, which setSelectAll writes and getSelectedList reads. Row taps reach the
 * OnSkyListener as a SkyEvent carrying the parent, the tapped view, the position and the row map.
 */
package com.sky.and.petshop.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;

public class AlmListAdapter extends BaseAdapter {
    public String tag  = getClass().getName();
    private Context base = null;
    private SkyDataList source = new SkyDataList();
    private OnSkyListener osl = null;
    /**
     * Shows or hides the check column on every row.
     */
    private boolean isEditing = false;

    public AlmListAdapter(Context base) {
        this.base = base;
    }

    /**
     * Returns a new list, in source order, of the same map objects whose SELECT_YN is "Y"; changes
     * to those maps show in source.
     */
    public SkyDataList getSelectedList(){
        SkyDataList retList = new SkyDataList();
        for(SkyDataMap msg : source){
            if(msg.isEqual("SELECT_YN", "Y")){
                retList.add(msg);
            }
        }
        return retList;
    }

    public void setEditing(boolean editing){
        this.isEditing = editing;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so callers must refresh it (for example through setEditing) for
     * the visible checks to change.
     */
    public void setSelectAll(boolean selectAll){
        String selBool = "N";
        if(selectAll) selBool = "Y";
        for(SkyDataMap msg : source){
            msg.put("SELECT_YN", selBool);
        }
    }

    public SkyDataList getSource() {
        return source;
    }

    public void setOnSkyListener(OnSkyListener osl) {
        this.osl = osl;
    }

    /**
     * An empty list reports 1 so the placeholder row is drawn: 0 entries gives 1, and 3 entries
     * give 3.
     */
    public int getCount() {
        if (source == null || source.size() == 0)
            return 1;
        return source.size();
    }

    /**
     * Clears, then addAll appends and notifies once.
     */
    public void setList(SkyDataList lst){
        source.clear();
        addAll(lst);
    }

    public void removeAll(){
        source.clear();
        notifyDataSetChanged();
    }

    public void addAll( SkyDataList lst ){
        source.addAll(lst);
        notifyDataSetChanged();
    }

    /**
     * Scans from the end and stops at the first match, so only the last entry with that REL_SEQ is
     * removed. A null key is ignored, and the list is notified even when nothing matched.
     */
    public void deleteOne(String rel_seq){
        if(rel_seq == null) return;

        for(int i=source.size()-1; i >= 0; i--){
            if(source.get(i).isEqual("REL_SEQ", rel_seq)){
                source.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The placeholder position gets a fresh empty map instead of indexing an empty list.
     */
    public Object getItem(int index) {
        if (source == null || source.size() == 0) {
            return new SkyDataMap();
        } else
            return source.get(index);
    }

    /**
     * The id is ALRM_LOG_ID read as an int; 0 for the placeholder.
     */
    public long getItemId(int index) {
        if (source == null || source.size() == 0)
            return 0;
        else
            return source.get(index).getAsInt("ALRM_LOG_ID");
    }

    public View getView(final int position, View cview, final ViewGroup parent) {
        if (source == null || source.size() == 0) {
            LayoutInflater inf = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cview = inf.inflate(R.layout.row_nodata, null);
            TextView tvText = (TextView) cview.findViewById(R.id.tvText);
            tvText.setText(R.string.senten_nodata);
            return cview;
        } else {

            // A recycled view is reused only if it contains ivImg; otherwise, as when it is null,
            // a fresh row_alm is inflated.
            if (cview == null || cview.findViewById(R.id.ivImg) == null) {
                LayoutInflater inf = (LayoutInflater) base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cview = inf.inflate(R.layout.row_alm, null);
            }

            final SkyDataMap one = (SkyDataMap) getItem(position);
            View layOne = cview.findViewById(R.id.layOne);
            ImageView ivImg = (ImageView) cview.findViewById(R.id.ivImg);
            ImageView ivCheck = (ImageView) cview.findViewById(R.id.ivCheck);
            TextView tvTit = (TextView) cview.findViewById(R.id.tvTit);
            TextView tvTime = (TextView) cview.findViewById(R.id.tvTime);
            TextView tvNew = (TextView) cview.findViewById(R.id.tvNew);

            if(isEditing){
                ivCheck.setVisibility(View.VISIBLE);
                if(one.isEqual("SELECT_YN", "Y")){
                    ivCheck.setImageResource(R.drawable.check_on);
                }else{
                    ivCheck.setImageResource(R.drawable.check_off);
                }
            }else{
                ivCheck.setVisibility(View.GONE);
            }

            // The image is loaded by IMG_SEQ through ChangImgLoader using the FileUrl string;
            // without IMG_SEQ a fixed placeholder image is set.
            if(one.checkSt("IMG_SEQ")){
                ChangImgLoader.getInstance().addToList(one.getAsString("IMG_SEQ"), ivImg, R.string.FileUrl, DefaultChangImgHandler.getInstance(), 150);
            }else{
                ivImg.setImageResource(R.drawable.img_null_img);
            }
            tvTit.setText(one.getAsString("CNT"));
            tvTime.setText(one.getAsString("REG_DTM_DAY") + " " + one.getAsString("REG_DTM_TIME"));
            // The "new" badge shows unless RED_YN is "Y".
            if(one.isEqual("RED_YN", "Y")){
                tvNew.setVisibility(View.GONE);
            }else{
                tvNew.setVisibility(View.VISIBLE);
            }

            // The listener is set on every bind, so the captured position and map match the row
            // now shown; without an OnSkyListener, a tap does nothing.
            layOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SkyEvent tevent = new SkyEvent(parent, v, position, one);
                    if (osl != null) osl.OnSkyEvent(tevent);
                }
            });

            return cview;
        }
    }

}
