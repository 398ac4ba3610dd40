// Stand-in for MaterialStyledDialogs (not served): the builder calls the app makes, shown as a
// material-dialogs dialog with the icon, title, description and three buttons.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            builder.title(titleRes);
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            builder.content(descriptionRes);
            return this;
        }

        /**
         * The header colour is a colour resource; here it tints the title.
         */
        public Builder setHeaderColor(int colorRes) {
            builder.titleColorRes(colorRes);
            return this;
        }

        /**
         * Ignores the argument; in the library, true darkens the header behind the icon.
         */
        public Builder withDarkerOverlay(boolean darker) {
            return this;
        }

        /**
         * Ignores the argument; in the library, this setting turns the header icon animation on or
         * off.
         */
        public Builder withIconAnimation(boolean animate) {
            return this;
        }

        public Builder setIcon(int iconRes) {
            builder.iconRes(iconRes);
            return this;
        }

        public Builder setPositiveText(int textRes) {
            builder.positiveText(textRes);
            return this;
        }

        public Builder setNegativeText(int textRes) {
            builder.negativeText(textRes);
            return this;
        }

        public Builder setNeutralText(int textRes) {
            builder.neutralText(textRes);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            builder.onNeutral(callback);
            return this;
        }

        public MaterialDialog show() {
            return builder.show();
        }
    }
}
