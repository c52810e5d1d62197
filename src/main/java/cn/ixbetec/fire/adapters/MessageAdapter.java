/*
 * Shows the messages passed in, each with a circle-cropped avatar, nickname, time and text.
 * Binding loads the avatar through Glide and sets the three texts. Tapping the message text opens
 * the related detail screen when the message carries an index. The holder's view fields are filled
 * by ButterKnife in its constructor.
 */
package cn.ixbetec.fire.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.activitys.DynamicDetailActivity;
import cn.ixbetec.fire.models.MessageObj;
import cn.ixbetec.fire.transformer.CropCircleTransformation;

import com.bumptech.glide.Glide;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private final List<MessageObj> messages;
    private Activity context;

    public MessageAdapter(Activity context, List<MessageObj> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final MessageObj messageObj = messages.get(position);
        // Glide is tied to the activity, so loads follow its lifecycle; the placeholder stays
        // until the image arrives, and loading into a recycled view replaces its earlier request.
        Glide.with(context).load(messageObj.getAvatar())
                .bitmapTransform(new CropCircleTransformation(context))
                .placeholder(R.drawable.defualt_header_large)
                .into(holder.messageIcon);
        holder.messageInfo.setText(messageObj.getMessage());
        holder.messageName.setText(messageObj.getNickName());
        holder.messageTime.setText(messageObj.getTime());
        // Only the message text is clickable, and a null or empty index does nothing.
        holder.messageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到详情
                if (!TextUtils.isEmpty(messageObj.getIndex())) {
                    DynamicDetailActivity.open(context, messageObj.getIndex());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

     /**
      * Fields are package-private because the generated binder assigns them directly; each
      * annotation id must exist in the row layout.
      */
     static class MessageViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.message_icon)
        ImageView messageIcon;
        @Bind(R.id.message_name)
        TextView messageName;
        @Bind(R.id.message_time)
        TextView messageTime;
        @Bind(R.id.message_info)
        TextView messageInfo;


        public MessageViewHolder(View itemView) {
            super(itemView);
            // bind runs the generated binder, which throws if any required view is missing.
            ButterKnife.bind(this,itemView);
        }
    }
}
