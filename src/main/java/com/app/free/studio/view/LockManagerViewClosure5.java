package com.app.free.studio.view;

import android.view.View;

final class LockManagerViewClosure5
    implements android.view.View.OnClickListener
{
    private LockManagerView owner;

    LockManagerViewClosure5(LockManagerView lockManagerView)
    {
        owner = lockManagerView;
    }

    @Override
    public final void onClick(View view)
    {
        owner.widgetContainer.setVisibility(owner.widgetContainer.getVisibility() != 0 ? 0 : 8);
    }
}
