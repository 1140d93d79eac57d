/*
 * Shows one page of at most six function tiles from a FuncInfo list, chosen by the page index
 * passed to the constructor. The constructor turns that index into a start offset, and
 * getItemCount sizes the page's window. Binding and clicks read the list at start offset plus
 * position, so listeners receive the item's index in the whole list. Each tile shows a name, an
 * image loaded through ImageUtils and an unprocessed-item badge.
 */
package com.dorrebex.emergency.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.common.OnRecyclerViewClickListener;
import com.dorrebex.emergency.models.FuncInfo;
import com.dorrebex.emergency.utils.ImageUtils;

import java.util.List;

/**
 * 首页的功能列表
 */

public class FuncListAdapter extends RecyclerView.Adapter<FuncListAdapter.FuncListHolder> {

    private Activity activity;
    private List<FuncInfo> datas;
    /**
     * For example, with 14 items, page 2 starts at index 12.
     */
    private int startIndex;                             //在ViewPager中起始的index值
    private final int pageSize = 6;

    private OnRecyclerViewClickListener onRecyclerViewClickListener;            //点击监听

    public FuncListAdapter(Activity activity, List<FuncInfo> datas, int index){
        this.activity = activity;
        this.datas = datas;
        // With six items or fewer there is only one page, so the index is ignored and the window
        // starts at 0.
        if(datas.size() > pageSize){
            this.startIndex = index * pageSize;
        }else{
            this.startIndex = 0;
        }

    }

    /**
     * 设置View点击的监听器
     *
     * @param onRecyclerViewClickListener
     */
    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener){
        this.onRecyclerViewClickListener = onRecyclerViewClickListener;
    }

    /**
     *
     * 更新数据
     *
     * @param objs
     */
    public void update(List<FuncInfo> objs){
        Log.i("changeHashCode", "initVp: "+System.identityHashCode(objs));
        // Only the list reference changes. startIndex keeps its constructor value and no notify
        // call is made, so the caller must refresh the view.
        this.datas = objs;
        Log.i("changeHashCode", "initVp: "+System.identityHashCode(this.datas));
    }

    @NonNull
    @Override
    public FuncListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_func_list,parent,false);
        return new FuncListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FuncListHolder holder, int position) {
        holder.tvFunc.setText(datas.get(startIndex+position).getFuncName());
        Log.i("datas", "onBindViewHolder: "+datas.get(startIndex+position).getFuncName()+datas.get(startIndex+position).isHaveUnProcess()+datas.get(startIndex+position).getUnProcessCount());
        // The badge needs both the flag and a positive count, so a flagged entry with a count of 0
        // hides it. GONE is set again here for recycled rows.
        if(datas.get(startIndex+position).isHaveUnProcess() && datas.get(startIndex+position).getUnProcessCount() > 0){
            holder.tvUnProcessCount.setVisibility(View.VISIBLE);
            // Appending "" turns the count into text; passing the bare int to setText would be
            // read as a resource id.
            holder.tvUnProcessCount.setText(datas.get(startIndex+position).getUnProcessCount()+"");
        }else{
            holder.tvUnProcessCount.setVisibility(View.GONE);
        }

        ImageUtils.showImage(datas.get(startIndex+position).getFuncImg(),holder.ivFunc);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRecyclerViewClickListener != null){
                    // Reports the index in the whole list rather than the page position, with an
                    // empty string as the extra argument.
                    onRecyclerViewClickListener.onItemClick(view, startIndex+position,"");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With fewer than six items the whole list fits. Otherwise the page holds the remainder
        // when six or fewer items are left, or else a full six. With 14 items, pages 0 and 1 show
        // 6 each and page 2 shows 14-12 = 2. With exactly 6 items the start is 0 and the count is
        // 6.
        return datas.size() < pageSize? datas.size():(datas.size()-startIndex<=pageSize)? datas.size()-startIndex:pageSize;
    }

    private int getImgId(int index){
        // Indexes 0 to 12 map to fixed icons; any other index keeps the error image.
        int imgId = R.mipmap.pic_error;
        switch (index){
            case 0:
                imgId = R.mipmap.alarm;
                break;
            case 1:
                imgId = R.mipmap.mission;
                break;
            case 2:
                imgId = R.mipmap.rescue;
                break;
            case 3:
                imgId = R.mipmap.record;
                break;
            case 4:
                imgId = R.mipmap.danger;
                break;
            case 5:
                imgId = R.mipmap.assignment;
                break;
            case 6:
                imgId = R.mipmap.monitor;
                break;
            case 7:
                imgId = R.mipmap.promise;
                break;
            case 8:
                imgId = R.mipmap.e_record;
                break;
            case 9:
                imgId = R.mipmap.hunman_statistics;
                break;
            case 10:
                imgId = R.mipmap.report;
                break;
            case 11:
                imgId = R.mipmap.accident_report;
                break;
            case 12:
                imgId = R.mipmap.expert;
                break;

        }
        return imgId;
    }
    class FuncListHolder extends RecyclerView.ViewHolder{

        TextView tvUnProcessCount;           //未处理的条目数
        ImageView ivFunc;           //功能的图标
        TextView tvFunc;            //功能名称

        private FuncListHolder(View itemView) {
            super(itemView);
            ivFunc = itemView.findViewById(R.id.iv_func);
            tvFunc = itemView.findViewById(R.id.tv_func);
            tvUnProcessCount = itemView.findViewById(R.id.tv_unprocess_count);
        }
    }
}
