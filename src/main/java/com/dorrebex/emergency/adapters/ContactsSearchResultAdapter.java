/*
 * Lists contacts that match a search as rows showing only the name. Tapping a name hands its
 * position and ContactsInfo to an OnRecyclerViewClickListener, if one is set. setDatas swaps in a
 * new result list without notifying the RecyclerView, so the caller must notify the adapter after
 * each search.
 */
package com.dorrebex.emergency.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.common.OnRecyclerViewClickListener;
import com.dorrebex.emergency.models.ContactsInfo;

import java.util.List;

public class ContactsSearchResultAdapter extends RecyclerView.Adapter<ContactsSearchResultAdapter.ContactsSearchResultHolder> {
    private Activity activity;
    private List<ContactsInfo> datas;       //联系人信息（用于匹配）
    private OnRecyclerViewClickListener onRecyclerViewClickListener;

    public ContactsSearchResultAdapter(Activity activity, List<ContactsInfo> datas){
        this.activity = activity;
        this.datas = datas;
    }

    /**
     * Replaces only the list reference; a notify call must follow before the rows change on
     * screen.
     */
    public void setDatas(List<ContactsInfo> datas) {
        this.datas = datas;
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener) {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener;
    }

    @NonNull
    @Override
    public ContactsSearchResultHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_contacts,viewGroup,false);
        return new ContactsSearchResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsSearchResultHolder holder, final int i) {
        holder.tvContactsName.setText(datas.get(i).getContactName());
        // Only the name text is clickable, not the whole row.
        holder.tvContactsName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRecyclerViewClickListener != null){
                    // Passes the index captured at bind time, together with the contact at that
                    // index in the current list.
                    onRecyclerViewClickListener.onItemClick(view,i,datas.get(i));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list was set last, so that list must not be null.
        return datas.size();
    }

    class ContactsSearchResultHolder extends RecyclerView.ViewHolder{
        TextView tvContactsName;        //联系人姓名

        public ContactsSearchResultHolder(@NonNull View itemView) {
            super(itemView);
            tvContactsName = itemView.findViewById(R.id.item_contacts_name);
        }
    }
}
