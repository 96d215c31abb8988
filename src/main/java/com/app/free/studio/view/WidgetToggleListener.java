/*
 * A click flips the owner's widget container between visible and gone; any state other than
 * visible, invisible included, becomes visible.
 */
package com.app.free.studio.view;

import android.view.View;

final class WidgetToggleListener
    implements View.OnClickListener
{
    private LockManagerView owner;

    WidgetToggleListener(LockManagerView lockManagerView)
    {
        owner = lockManagerView;
    }

    @Override
    public final void onClick(View view)
    {
        owner.widgetContainer.setVisibility(owner.widgetContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
