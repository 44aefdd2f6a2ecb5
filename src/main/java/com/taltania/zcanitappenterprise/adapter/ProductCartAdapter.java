/*
 * Lists the invoice detail lines of a cart, one row each with quantity, description, unit price,
 * line amount and tax label. The line amount is computed on every bind from quantity and price. A
 * long press hands the row position to the ProductCartActivity that the context must be.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.ProductCartActivity;
import com.taltania.zcanitappenterprise.model.InvoiceDetail;
import com.taltania.zcanitappenterprise.utils.NumberUtils;

import java.util.List;

public class ProductCartAdapter extends RecyclerView.Adapter<ProductCartAdapter.InvoiceProductViewHolder> {

    private List<InvoiceDetail> invoiceDetails;
    private Context context;

    public ProductCartAdapter(Context context, List<InvoiceDetail> invoiceDetails) {
        this.invoiceDetails = invoiceDetails;
        this.context = context;
    }

    @Override
    public InvoiceProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_sale_list_row, parent, false);
        return new InvoiceProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InvoiceProductViewHolder holder, final int position) {
        // The list is read directly on each bind, so changes to it show only after the caller
        // notifies the adapter.
        final InvoiceDetail items = invoiceDetails.get(position);

        holder.qty.setText(String.valueOf(items.getQuantity()));
        holder.description.setText(items.getProductDescription());

        // Both values pass through roundDecimals with 4 before formatting. The amount multiplies
        // the raw quantity and price first and rounds only the product, e.g. 3 at 2.5 gives 7.5.
        final String unitPrice = NumberUtils.formatNumber(NumberUtils.roundDecimals(4, items.getProductPrice()));
        final String amount = NumberUtils.formatNumber(NumberUtils.roundDecimals(4, items.getQuantity() * items.getProductPrice()));

        holder.unitPrice.setText(unitPrice);
        holder.amount.setText(amount);

        // Tax type 1 shows tax_16, 2 shows tax_0 and 3 shows tax_none; any other value sets no
        // text here.
        if (items.getProductTaxType() == 1)
            holder.tax.setText(context.getResources().getString(R.string.tax_16));
        else if (items.getProductTaxType() == 2)
            holder.tax.setText(context.getResources().getString(R.string.tax_0));
        else if (items.getProductTaxType() == 3)
            holder.tax.setText(context.getResources().getString(R.string.tax_none));

        // The context is cast to ProductCartActivity, so the adapter must be built with that
        // activity or the long press throws ClassCastException. The position passed is the one
        // captured when this row was bound, and returning true consumes the press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((ProductCartActivity)context).onDeleteProductLongClick(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return invoiceDetails.size();
    }

    /**
     * Looks up the five text views once per inflated row so each bind avoids findViewById.
     */
    class InvoiceProductViewHolder extends RecyclerView.ViewHolder {

        private TextView qty, description, unitPrice, amount, tax;

        private InvoiceProductViewHolder(View itemView) {
            super(itemView);
            this.qty = itemView.findViewById(R.id.textViewQty);
            this.description = itemView.findViewById(R.id.textViewDescription);
            this.unitPrice = itemView.findViewById(R.id.textViewUnitPrice);
            this.amount = itemView.findViewById(R.id.textViewAmount);
            this.tax = itemView.findViewById(R.id.textViewTax);
        }
    }
}
