/*
 * Binds a list of emergency contacts to RecyclerView rows. Each row shows the name, a rounded
 * badge holding the name's first character on the contact's own colour, and a subtitle: the role,
 * shortened when long, or else the company. Taps go to one OnRecyclerViewClickListener set after
 * construction. A tap on the row passes the ContactsInfo, while a tap on the call area passes the
 * cellphone and telephone numbers. The list is kept by reference, so changes to it appear only
 * after the caller notifies the adapter.
 */
package com.dorrebex.emergency.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.common.OnRecyclerViewClickListener;
import com.dorrebex.emergency.models.ContactsInfo;

import java.util.List;

/**
 * 紧急联系人通讯录页面的适配器
 */

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> {

    private Activity activity;
    private List<ContactsInfo> datas;

    /**
     * Stays null until setOnRecyclerViewClickListener is called, and taps before then are ignored.
     */
    private OnRecyclerViewClickListener onRecyclerViewClickListener;         //点击监听

    public ContactsAdapter(Activity activity, List<ContactsInfo> datas){
        this.activity = activity;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ContactsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts,parent,false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsViewHolder holder, final int position) {
        holder.tvContacts.setText(datas.get(position).getContactName());
        // Takes the first character of the name, so every contact must have a non-empty name.
        holder.tvFirstName.setText(datas.get(position).getContactName().substring(0,1));
        Log.i("onBindViewHolder", "onBindViewHolder: "+datas.get(position).getRole());
        //公司或职务
        if(!TextUtils.isEmpty(datas.get(position).getRole())){
            // A contact with a role shows the role; otherwise the company is shown, if any.
            holder.tvRole.setVisibility(View.VISIBLE);
            // Roles longer than 12 characters are cut to 9 characters plus "...". A 15-character
            // role shows its first 9 characters and the ellipsis, while a role of exactly 12
            // characters is shown whole.
            holder.tvRole.setText(datas.get(position).getRole().length() > 12 ?
                    datas.get(position).getRole().substring(0,9)+"..." : datas.get(position).getRole());
        }else{
            if(datas.get(position).getCompany() != null && !TextUtils.isEmpty(datas.get(position).getCompany())){
                holder.tvRole.setVisibility(View.VISIBLE);
                holder.tvRole.setText(datas.get(position).getCompany());
            }else{
                // GONE collapses the subtitle's space for a contact with neither role nor company.
                // Setting visibility in every branch also resets a recycled row that showed a
                // subtitle before.
                holder.tvRole.setVisibility(View.GONE);
            }
        }
        // A fresh drawable is built on every bind, so each badge carries its own colour and
        // replaces the colour of the row's previous contact.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(datas.get(position).getOwnColor());
        drawable.setCornerRadius(activity.getResources().getDimension(R.dimen.x20));
        holder.tvFirstName.setBackground(drawable);

        //当显示到最后一个项时将底部的空白栏显示(防止底部拉布局)
        if(position == datas.size()-1){
            holder.vBlank.setVisibility(View.VISIBLE);
        }else{
            // Rows are recycled, so the spacer has to be hidden again for every row that is not
            // the last one.
            holder.vBlank.setVisibility(View.GONE);
        }

        //设置监听
        holder.rlContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRecyclerViewClickListener != null){
                    // The position used here is the one captured at bind time.
                    onRecyclerViewClickListener.onItemClick(view,position, datas.get(position));
                }
            }
        });

        // The call area sends the two phone numbers instead of the ContactsInfo, so a listener
        // handling both taps receives different argument lists for them.
        holder.llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRecyclerViewClickListener != null){
                    //传入手机号和固定电话
                    onRecyclerViewClickListener.onItemClick(view,position,
                            datas.get(position).getCellphone(),datas.get(position).getTelephone());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up each child view once, when the row is created, so later binds only set values.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rlContact;               //紧急联系人
        TextView tvContacts;
        TextView tvFirstName;
        View vBlank;
        LinearLayout llCall;
        TextView tvRole;            //显示紧急联系人的职务和所属公司

        public ContactsViewHolder(View itemView) {
            super(itemView);
            rlContact = itemView.findViewById(R.id.rl_contacts);
            tvContacts = itemView.findViewById(R.id.tv_contacts);
            tvFirstName = itemView.findViewById(R.id.tv_first_name_contact);
            vBlank = itemView.findViewById(R.id.v_blank);
            llCall = itemView.findViewById(R.id.ll_contacts_call);
            tvRole = itemView.findViewById(R.id.tv_role);
        }
    }

    /**
     * 设置RecyclerView的点击事件监听
     *
     * @param onRecyclerViewClickListener
     */
    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener){
        this.onRecyclerViewClickListener = onRecyclerViewClickListener;
    }
}
