package com.bradalia.luna.ui.firstRun.dialogorder.model;

/**
 * Which checks a screen runs, each of which may end in a dialog.
 */
public class NeedCheckForDialogModel {

    private final boolean needCheckUpgrade;

    private NeedCheckForDialogModel(boolean needCheckUpgrade) {
        this.needCheckUpgrade = needCheckUpgrade;
    }

    public boolean isNeedCheckUpgrade() {
        return needCheckUpgrade;
    }

    public static class Builder {
        boolean needCheckUpgrade;

        /**
         * Whether the firmware of the house's locks is checked for an upgrade.
         */
        public Builder addFilterNeedCheckUpgrade(boolean needCheckUpgrade) {
            this.needCheckUpgrade = needCheckUpgrade;
            return this;
        }

        public NeedCheckForDialogModel build() {
            return new NeedCheckForDialogModel(needCheckUpgrade);
        }
    }
}
