/*
 * Binds three ModifyCarNumberActivity fields to required views: the input modify_carnumber_input
 * to mModifyCarnumberInput, and the labels modify_carnumber_located and modify_carnumber_english
 * to modifyCarnumberLocated and modifyCarnumberEnglish. Each view is cast to its field's EditText
 * or TextView type, and unbind sets all three fields back to null.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class ModifyCarNumberActivity$$ViewBinder<T extends ModifyCarNumberActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair of lines finds one required view and casts it; the quoted string names the
        // field in the library's error message.
        view = finder.findRequiredView(source, R.id.modify_carnumber_input, "field 'mModifyCarnumberInput'");
        target.mModifyCarnumberInput = finder.castView(view, R.id.modify_carnumber_input, "field 'mModifyCarnumberInput'");
        view = finder.findRequiredView(source, R.id.modify_carnumber_located, "field 'modifyCarnumberLocated'");
        target.modifyCarnumberLocated = finder.castView(view, R.id.modify_carnumber_located, "field 'modifyCarnumberLocated'");
        view = finder.findRequiredView(source, R.id.modify_carnumber_english, "field 'modifyCarnumberEnglish'");
        target.modifyCarnumberEnglish = finder.castView(view, R.id.modify_carnumber_english, "field 'modifyCarnumberEnglish'");
    }

    @Override public void unbind(T target) {
        target.mModifyCarnumberInput = null;
        target.modifyCarnumberLocated = null;
        target.modifyCarnumberEnglish = null;
    }
}
