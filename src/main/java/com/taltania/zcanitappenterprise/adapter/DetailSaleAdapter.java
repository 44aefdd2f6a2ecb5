/*
 * Shows the lines of a sale in a RecyclerView, one row per InvoiceDetail. Each row gets the
 * quantity, description, formatted unit price, formatted line amount (quantity times unit price)
 * and a tax label chosen by the tax type code.
 */
package com.taltania.zcanitappenterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.InvoiceDetail;
import com.taltania.zcanitappenterprise.utils.NumberUtils;

import java.util.List;

public class DetailSaleAdapter extends RecyclerView.Adapter<DetailSaleAdapter.InvoiceProductViewHolder> {

    private List<InvoiceDetail> invoiceDetails;
    private Context context;

    /**
     * The caller's list is kept as the same reference, so rows reflect its contents at bind time.
     */
    public DetailSaleAdapter(Context context, List<InvoiceDetail> invoiceDetails) {
        this.invoiceDetails = invoiceDetails;
        this.context = context;
    }

    @NonNull
    @Override
    public InvoiceProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View invoiceContentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_sale_list_row, parent, false);

        return new InvoiceProductViewHolder(invoiceContentView);
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceProductViewHolder holder, int position) {
        InvoiceDetail invoiceDetail = invoiceDetails.get(position);

        holder.qty.setText(String.valueOf(invoiceDetail.getQuantity()));
        holder.description.setText(invoiceDetail.getProductDescription());

        // The price goes through NumberUtils.roundDecimals with 4 and then formatNumber before it
        // is displayed.
        String unitPriceFormatted = NumberUtils.
                formatNumber(NumberUtils.roundDecimals(4,
                        invoiceDetail.getProductPrice()));

        // The line amount is computed here rather than stored; for example, quantity 3 at unit
        // price 20 gives 60 before rounding and formatting.
        String amountFormatted = NumberUtils.
                formatNumber(NumberUtils.roundDecimals(4,
                        (invoiceDetail.getQuantity() * invoiceDetail.getProductPrice())));

        holder.unitPrice.setText(unitPriceFormatted);
        holder.amount.setText(amountFormatted);

        // Tax type codes 1, 2 and 3 each pick a string resource. Any other code leaves the tax
        // text as it was, which on a recycled holder is the previous row's label.
        if(invoiceDetail.getProductTaxType() == 1) {
            holder.tax.setText(context.getResources().getString(R.string.tax_16));
        } else if(invoiceDetail.getProductTaxType() == 2) {
            holder.tax.setText(context.getResources().getString(R.string.tax_0));
        } else if(invoiceDetail.getProductTaxType() == 3){
            holder.tax.setText(context.getResources().getString(R.string.tax_none));
        }
    }

    @Override
    public int getItemCount() {
        return invoiceDetails.size();
    }

    /**
     * Looks up the five text views once per inflated row, so binding can reuse them.
     */
    class InvoiceProductViewHolder extends RecyclerView.ViewHolder {

        private TextView qty;
        private TextView description;
        private TextView unitPrice;
        private TextView amount;
        private TextView tax;

        private InvoiceProductViewHolder(@NonNull View itemView) {
            super(itemView);
            qty = itemView.findViewById(R.id.textViewQty);
            description = itemView.findViewById(R.id.textViewDescription);
            unitPrice = itemView.findViewById(R.id.textViewUnitPrice);
            amount = itemView.findViewById(R.id.textViewAmount);
            tax = itemView.findViewById(R.id.textViewTax);
        }
    }
}
