/*
 * Replaces the base layout with one holding a sign button and a signature image, bound once in
 * initialize. setValue finds the signature's attachment by its remote id and shows that
 * attachment's first file, decoded. update hides the sign button when the field is read-only.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.databinding.ViewSignatureElementBinding;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureElement;
import com.belvofen.fulcrum.model.field.attachment.signature.SignatureValue;

/**
 * Signature field: the signed image, if any, and a button to sign; a tap on either asks the
 * listener to open the signature pad.
 */
public class SignatureElementView extends ElementView<SignatureElement> {

    /**
     * This field has no initializer: initialize sets it during the super constructor, and an
     * initializer would run afterwards and reset it to null.
     */
    private ViewSignatureElementBinding mBinding;

    public SignatureElementView(Context context, SignatureElement element, boolean readOnly) {
        super(context, element, readOnly);
    }

    @Override
    protected int getElementViewLayout() {
        return R.layout.view_signature_element;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The base constructor inflated the layout into this view, so child 0 is its root.
        mBinding = ViewSignatureElementBinding.bind(getChildAt(0));
        mBinding.signatureButton.setOnClickListener(v -> onFieldViewClicked());
        mBinding.signatureImage.setOnClickListener(v -> onFieldViewClicked());
    }

    @Override
    public void update() {
        super.update();
        if (mBinding != null) {
            mBinding.signatureButton.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setValue(FormValue value) {
        Attachment signature = value instanceof SignatureValue ? Attachment.findByRemoteID(((SignatureValue) value).getSignatureID()) : null;
        // With no attachment or no local file, the image is cleared rather than left showing an
        // earlier value.
        mBinding.signatureImage.setImageBitmap(signature != null && signature.isFileOneAvailable() ? BitmapFactory.decodeFile(signature.getFileOne().getPath()) : null);
        // Visibility follows the value type alone, so a signed field whose file is missing shows
        // an empty image area.
        mBinding.signatureImage.setVisibility(value instanceof SignatureValue ? View.VISIBLE : View.GONE);
    }
}
