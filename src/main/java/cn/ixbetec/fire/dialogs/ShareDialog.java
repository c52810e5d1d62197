/*
 * Dialog that slides up from the bottom and offers three share targets. share stores the content
 * in fields and shows the dialog. A click dismisses it, picks a platform, builds ShareSDK
 * parameters from the stored fields and reports the outcome as toasts through this dialog's own
 * listener methods. The cancel button, or any other view, only dismisses the dialog.
 */
package cn.ixbetec.fire.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;

import cn.ixbetec.fire.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 分享对话框：微信、QQ空间、新浪微博，从底部弹出
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener, PlatformActionListener {

    private int type;
    /**
     * Set by share before each show; a click uses whatever the last call stored.
     */
    private String title, text, imageUrl, sinaImageUrl, url;

    public ShareDialog(Context context) {
        super(context, R.style.TFDialogStyle);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window is sized after the content is set, so it spans the full width at the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 记下分享内容并显示平台；新浪用自己的图片，链接放在正文里
     */
    public void share(int type, String title, String text, String imageUrl, String sinaImageUrl, String url) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.sinaImageUrl = sinaImageUrl;
        this.url = url;
        show();
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog also closes for the cancel button, which returns below.
        dismiss();
        String name;
        if (v.getId() == R.id.share_wechat) {
            name = Wechat.NAME;
        } else if (v.getId() == R.id.share_qzone) {
            name = QZone.NAME;
        } else if (v.getId() == R.id.share_sina) {
            name = SinaWeibo.NAME;
        } else {
            return;
        }
        boolean sina = SinaWeibo.NAME.equals(name);
        String image = sina ? sinaImageUrl : imageUrl;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(type);
        sp.setTitle(title);
        // Weibo gets the link appended directly after the text with no separator, e.g. text A and
        // url B give AB.
        sp.setText(sina ? text + url : text);
        // Values starting with http go out as remote URLs; anything else, including null, is
        // treated as a local file path, such as one from getImgStrByResource.
        if (image != null && image.startsWith("http")) {
            sp.setImageUrl(image);
        } else {
            sp.setImagePath(image);
        }
        sp.setUrl(url);
        Platform platform = ShareSDK.getPlatform(getContext(), name);
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(getContext(), "分享已取消", Toast.LENGTH_SHORT).show();
    }
}
