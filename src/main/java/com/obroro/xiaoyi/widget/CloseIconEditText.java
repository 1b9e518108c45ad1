/*
 * Text field that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is tapped. The constructor loads both icons from XML attributes. After that, the
 * text watcher and setEnabled both go through displayRight, which picks the disabled icon, the
 * delete icon or no icon from the enabled state and the text length.
 */
package com.obroro.xiaoyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obroro.xiaoyi.R;

public class CloseIconEditText extends EditText
{
    Drawable deleteDrawable;
    /**
     * Stays null when no disableIcon attribute is set, so a disabled field then shows no right
     * icon at all.
     */
    Drawable disnableDrawable;

    public CloseIconEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int crossedRes;
        int disnableRes;
        // The delete icon has a default; for the disabled icon -1 means none is set.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CloseIconEditText, 0, 0);
        try
        {
            crossedRes = a.getResourceId(R.styleable.CloseIconEditText_deleteIcon, R.mipmap.n_ic_edit_delete_black);
            disnableRes = a.getResourceId(R.styleable.CloseIconEditText_disableIcon, -1);
        }
        finally
        {
            a.recycle();
        }
        if (disnableRes != -1)
        {
            this.disnableDrawable = context.getResources().getDrawable(disnableRes);
            // setCompoundDrawables draws with the bounds already on each drawable, so the
            // intrinsic size must be set here or the icon would have empty bounds.
            this.disnableDrawable.setBounds(0, 0, this.disnableDrawable.getIntrinsicWidth(), this.disnableDrawable.getIntrinsicHeight());
        }
        this.deleteDrawable = context.getResources().getDrawable(crossedRes);
        this.deleteDrawable.setBounds(0, 0, this.deleteDrawable.getIntrinsicWidth(), this.deleteDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                CloseIconEditText.this.displayRight(s.length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        // The watcher is added only after super has applied any XML text, so this call sets the
        // right icon for that initial text.
        displayRight(length() > 0);
    }

    private void displayRight(boolean showDelete)
    {
        if (!isEnabled())
        {
            setDrawableRight(this.disnableDrawable);
            return;
        }
        if (showDelete)
        {
            setDrawableRight(this.deleteDrawable);
            return;
        }
        setDrawableRight(null);
    }

    private void setDrawableRight(Drawable drawable)
    {
        setCompoundDrawables(null, null, drawable, null);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;
        // Comparing with deleteDrawable makes taps count only while the delete icon is shown.
        if ((event.getAction() == MotionEvent.ACTION_UP) && (getCompoundDrawables()[2] == this.deleteDrawable))
        {
            // only a tap on the delete icon clears the text
            boolean touchable = (event.getX() > getWidth() - getTotalPaddingRight())
                    && (event.getX() < getWidth() - getPaddingRight());
            // The x test accepts only the strip between the total right padding and the plain
            // right padding, which is where the right compound drawable sits; the event still goes
            // to super afterwards.
            if (touchable)
                setText("");
        }
        return super.onTouchEvent(event);
    }

    public void setEnabled(boolean enabled)
    {
        // Unchanged calls are skipped, and super runs first so that displayRight reads the new
        // enabled state.
        if (enabled != isEnabled())
        {
            super.setEnabled(enabled);
            displayRight(length() > 0);
        }
    }
}
