/*
 * Binds the four message row views into a MessageViewHolder's fields and clears them again; it is
 * the binder ButterKnife.bind runs for that holder.
 */
package cn.ixbetec.fire.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class MessageAdapter$MessageViewHolder$$ViewBinder<T extends MessageAdapter.MessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws with the field description if the id is missing, and castView casts
    // the view to the field's type.
    view = finder.findRequiredView(source, R.id.message_icon, "field 'messageIcon'");
    target.messageIcon = finder.castView(view, R.id.message_icon, "field 'messageIcon'");
    view = finder.findRequiredView(source, R.id.message_name, "field 'messageName'");
    target.messageName = finder.castView(view, R.id.message_name, "field 'messageName'");
    view = finder.findRequiredView(source, R.id.message_time, "field 'messageTime'");
    target.messageTime = finder.castView(view, R.id.message_time, "field 'messageTime'");
    view = finder.findRequiredView(source, R.id.message_info, "field 'messageInfo'");
    target.messageInfo = finder.castView(view, R.id.message_info, "field 'messageInfo'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the holder drop its references to the views.
    target.messageIcon = null;
    target.messageName = null;
    target.messageTime = null;
    target.messageInfo = null;
  }
}
