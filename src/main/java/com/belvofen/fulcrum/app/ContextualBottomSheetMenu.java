/*
 * Base class for a bottom-sheet action menu that inflates a fixed layout, shows a title and wires
 * the duplicate, show-on-map, directions and delete rows to abstract hooks that subclasses
 * implement. The duplicate row is shown only when the active account's role can create records,
 * and the delete row only when it can update records. Duplicate first asks which parts to copy,
 * and delete asks for confirmation. After each hook runs the sheet closes itself if it is still
 * attached.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Role;
import com.belvofen.fulcrum.util.AlertUtils;

public abstract class ContextualBottomSheetMenu extends BottomSheetDialogFragment{

    public static final String ARG_TITLE = "fulcrum:arg:contextual_menu_title";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_contextual_bottom_sheet_menu, container, false);

        TextView title = layout.findViewById(R.id.item_title);
        LinearLayout duplicate = layout.findViewById(R.id.layout_duplicate);
        LinearLayout showOnMap = layout.findViewById(R.id.layout_show_on_map);
        LinearLayout drivingDirections = layout.findViewById(R.id.layout_driving_directions);
        LinearLayout delete = layout.findViewById(R.id.layout_delete_item);

        title.setText(getTitleText());

        // The role is read each time the view is created, so row visibility follows the account
        // that is active at that moment.
        Role role = Account.getActiveAccount(getContext()).getRole();

        if (role.canCreateRecords()) {
            duplicate.setVisibility(View.VISIBLE);
            duplicate.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.duplicate);
                builder.setItems(R.array.duplication_options, (dialogInterface, selected) -> {
                    // Both flags default to true, so an index outside the listed cases copies
                    // everything.
                    boolean copyLocation = true;
                    boolean copyValues = true;
                    // Indices follow R.array.duplication_options: 0 copies both, 1 leaves out the
                    // location, 2 leaves out the values. Any other index copies both.
                    switch (selected) {
                        case 0:
                            copyLocation = true;
                            copyValues = true;
                            break;
                        case 1:
                            copyLocation = false;
                            copyValues = true;
                            break;
                        case 2:
                            copyLocation = true;
                            copyValues = false;
                            break;
                    }
                    duplicate(copyLocation, copyValues);
                    // The choice dialog is separate from the sheet, so dismiss is called only
                    // while the sheet is still added.
                    if (isAdded()) {
                        this.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        } else {
            duplicate.setVisibility(View.GONE);
        }

        showOnMap.setOnClickListener(v -> {
            showOnMap();
            if (isAdded()) {
                this.dismiss();
            }
        });

        drivingDirections.setOnClickListener(v -> {
            drivingDirections();
            if (isAdded()) {
                this.dismiss();
            }
        });

        if (role.canUpdateRecords()) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> {
                // The confirmation carries a cancel button, and deleteItem runs only from the
                // positive Delete button.
                MaterialAlertDialogBuilder dialog = AlertUtils.getMaterialDialog(getContext(), getString(R.string.delete), getString(getDeleteMessageId()), getString(R.string.cancel));
                dialog.setPositiveButton(getString(R.string.delete), (dialogInterface, i) -> {
                    deleteItem();
                    if (isAdded()) {
                        this.dismiss();
                    }
                });
                dialog.show();
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Subclasses supply the title, the action handlers and the string resource id used as the
     * delete confirmation message.
     */
    protected abstract String getTitleText();
    protected abstract void duplicate(boolean copyLocation, boolean copyValues);
    protected abstract void showOnMap();
    protected abstract void drivingDirections();
    protected abstract void deleteItem();
    protected abstract int getDeleteMessageId();
}
