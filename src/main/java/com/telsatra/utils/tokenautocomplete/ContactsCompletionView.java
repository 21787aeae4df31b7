package com.telsatra.utils.tokenautocomplete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

/**
 * The recipe's tags as tokens: each token shows the tag's name in a rounded chip. Typed text
 * that is not picked from the suggestions becomes a tag of its own. A tag is kept once, so the
 * tokens the view restores and those a screen adds again from its draft don't double.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allowDuplicates(false);
    }

    @Override
    protected View getViewForObject(Person person) {
        TextView token = new TextView(getContext());
        token.setText(person.getName());
        token.setTextColor(Color.DKGRAY);
        token.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        token.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E0E0E0"));
        background.setCornerRadius(padding * 3);
        token.setBackground(background);
        return token;
    }

    @Override
    protected Person defaultObject(String completionText) {
        return new Person(completionText, "");
    }
}
