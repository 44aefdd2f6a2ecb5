package com.taltania.zcanitappenterprise.model;

import java.util.Date;
import java.util.Set;

public class Invoice {

    /**
     * Wrapper type, so the id stays null until set, unlike invoiceNumber, which is a primitive and
     * starts at 0.
     */
    private Integer invoiceId;
    /**
     * Each money total is a Double wrapper that may be null, and unboxing a null one in arithmetic
     * throws NullPointerException. No method here derives one total from the others or checks that
     * they agree. For example, total is not recomputed from subtotal plus totalTax.
     */
    private Double total;
    private Double subtotal;
    private Double totalTax;
    private Double totalExempt;
    private Double totalZero;
    /**
     * Product and service sums are kept apart, and nothing ties their sum to subtotal.
     */
    private Double totalProducts;
    private Double totalServices;
    /**
     * java.util.Date is mutable and is stored by reference.
     */
    private Date invoiceDate;
    /**
     * Integer rather than boolean, so any number or null is accepted.
     */
    private Integer active;
    private Profile userAppProfile;
    private UserEnterprise userEnterprise;
    private Enterprise enterprise;
    private InvoiceUseSAT invoiceUseSAT;
    private PaymentMethodSAT paymentMethodSAT;
    private PaymentWaySAT paymentWaySAT;
    /**
     * InvoiceDetail does not override equals or hashCode, so this set tells lines apart by
     * identity. Two detail objects with equal values both remain in it.
     */
    private Set<InvoiceDetail> invoiceDetails;

    /**
     * These flat profile fields are separate from userAppProfile, and no setter copies between
     * them. Setting userAppProfile leaves profileName and the others unchanged, and the reverse
     * also holds.
     */
    private Integer profileId;
    private String profileName;
    private String profileType;
    /**
     * Stored as String, so any text is kept without numeric parsing.
     */
    private String profileNumIn;
    private String profileNumOut;
    private Street profileStreet;
    private Neighborhood profileNeighborhood;
    private Municipality profileMunicipality;
    private State profileState;
    private Country profileCountry;
    private String profileRfc;
    private String profileEmail;
    private String profilePhone;

    /**
     * Same arrangement as the profile block: these values live apart from enterprise and are never
     * synced with it here.
     */
    private Integer enterpriseId;
    private String enterpriseName;
    private String enterpriseType;
    private String enterpriseNumIn;
    private String enterpriseNumOut;
    private Street enterpriseStreet;
    private Neighborhood enterpriseNeighborhood;
    private Municipality enterpriseMunicipality;
    private State enterpriseState;
    private Country enterpriseCountry;
    private String enterpriseRfc;
    private String enterpriseEmail;
    private String enterprisePhone;
    /**
     * Primitive fields start at 0 and can never be null, so an unset invoice reports 0 here. Zero
     * cannot be told apart from never set.
     */
    private int invoiceNumber;
    private String serialName;
    /**
     * These are plain values that callers assign. They are not counted from InvoiceComplement
     * records, and nothing keeps them in step with those records.
     */
    private int numberOfComplements;
    private double complementsTotal;

    public Integer getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    /**
     * May return null when never set, so check before unboxing.
     */
    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(Double totalTax) {
        this.totalTax = totalTax;
    }

    public Double getTotalProducts() {
        return totalProducts;
    }

    public void setTotalProducts(Double totalProducts) {
        this.totalProducts = totalProducts;
    }

    public Double getTotalServices() {
        return totalServices;
    }

    public void setTotalServices(Double totalServices) {
        this.totalServices = totalServices;
    }

    /**
     * Returns the stored instance itself, so mutating the result changes this invoice's date.
     */
    public Date getInvoiceDate() {
        return invoiceDate;
    }

    /**
     * Keeps the caller's Date object, so later changes the caller makes to it show through here.
     */
    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * Returns null when never set, because the field is a wrapper.
     */
    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Profile getUserAppProfile() {
        return userAppProfile;
    }

    public void setUserAppProfile(Profile userAppProfile) {
        this.userAppProfile = userAppProfile;
    }

    public UserEnterprise getUserEnterprise() {
        return userEnterprise;
    }

    public void setUserEnterprise(UserEnterprise userEnterprise) {
        this.userEnterprise = userEnterprise;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }

    public Double getTotalExempt() {
        return totalExempt;
    }

    public void setTotalExempt(Double totalExempt) {
        this.totalExempt = totalExempt;
    }

    public Double getTotalZero() {
        return totalZero;
    }

    public void setTotalZero(Double totalZero) {
        this.totalZero = totalZero;
    }

    public InvoiceUseSAT getInvoiceUseSAT() {
        return invoiceUseSAT;
    }

    public void setInvoiceUseSAT(InvoiceUseSAT invoiceUseSAT) {
        this.invoiceUseSAT = invoiceUseSAT;
    }

    public PaymentMethodSAT getPaymentMethodSAT() {
        return paymentMethodSAT;
    }

    public void setPaymentMethodSAT(PaymentMethodSAT paymentMethodSAT) {
        this.paymentMethodSAT = paymentMethodSAT;
    }

    public PaymentWaySAT getPaymentWaySAT() {
        return paymentWaySAT;
    }

    public void setPaymentWaySAT(PaymentWaySAT paymentWaySAT) {
        this.paymentWaySAT = paymentWaySAT;
    }

    /**
     * Returns the live set, or null if none was ever assigned. Adding to or removing from it
     * changes this invoice directly.
     */
    public Set<InvoiceDetail> getInvoiceDetails() {
        return invoiceDetails;
    }

    /**
     * Stores the caller's set without copying, so both sides share one collection.
     */
    public void setInvoiceDetails(Set<InvoiceDetail> invoiceDetails) {
        this.invoiceDetails = invoiceDetails;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getProfileNumIn() {
        return profileNumIn;
    }

    public void setProfileNumIn(String profileNumIn) {
        this.profileNumIn = profileNumIn;
    }

    public String getProfileNumOut() {
        return profileNumOut;
    }

    public void setProfileNumOut(String profileNumOut) {
        this.profileNumOut = profileNumOut;
    }

    public Street getProfileStreet() {
        return profileStreet;
    }

    public void setProfileStreet(Street profileStreet) {
        this.profileStreet = profileStreet;
    }

    public Neighborhood getProfileNeighborhood() {
        return profileNeighborhood;
    }

    public void setProfileNeighborhood(Neighborhood profileNeighborhood) {
        this.profileNeighborhood = profileNeighborhood;
    }

    public Municipality getProfileMunicipality() {
        return profileMunicipality;
    }

    public void setProfileMunicipality(Municipality profileMunicipality) {
        this.profileMunicipality = profileMunicipality;
    }

    public State getProfileState() {
        return profileState;
    }

    public void setProfileState(State profileState) {
        this.profileState = profileState;
    }

    public Country getProfileCountry() {
        return profileCountry;
    }

    public void setProfileCountry(Country profileCountry) {
        this.profileCountry = profileCountry;
    }

    public String getProfileRfc() {
        return profileRfc;
    }

    public void setProfileRfc(String profileRfc) {
        this.profileRfc = profileRfc;
    }

    public String getProfileEmail() {
        return profileEmail;
    }

    public void setProfileEmail(String profileEmail) {
        this.profileEmail = profileEmail;
    }

    public String getProfilePhone() {
        return profilePhone;
    }

    public void setProfilePhone(String profilePhone) {
        this.profilePhone = profilePhone;
    }

    public Integer getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(Integer enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getEnterpriseType() {
        return enterpriseType;
    }

    public void setEnterpriseType(String enterpriseType) {
        this.enterpriseType = enterpriseType;
    }

    public String getEnterpriseNumIn() {
        return enterpriseNumIn;
    }

    public void setEnterpriseNumIn(String enterpriseNumIn) {
        this.enterpriseNumIn = enterpriseNumIn;
    }

    public String getEnterpriseNumOut() {
        return enterpriseNumOut;
    }

    public void setEnterpriseNumOut(String enterpriseNumOut) {
        this.enterpriseNumOut = enterpriseNumOut;
    }

    public Street getEnterpriseStreet() {
        return enterpriseStreet;
    }

    public void setEnterpriseStreet(Street enterpriseStreet) {
        this.enterpriseStreet = enterpriseStreet;
    }

    public Neighborhood getEnterpriseNeighborhood() {
        return enterpriseNeighborhood;
    }

    public void setEnterpriseNeighborhood(Neighborhood enterpriseNeighborhood) {
        this.enterpriseNeighborhood = enterpriseNeighborhood;
    }

    public Municipality getEnterpriseMunicipality() {
        return enterpriseMunicipality;
    }

    public void setEnterpriseMunicipality(Municipality enterpriseMunicipality) {
        this.enterpriseMunicipality = enterpriseMunicipality;
    }

    public State getEnterpriseState() {
        return enterpriseState;
    }

    public void setEnterpriseState(State enterpriseState) {
        this.enterpriseState = enterpriseState;
    }

    public Country getEnterpriseCountry() {
        return enterpriseCountry;
    }

    public void setEnterpriseCountry(Country enterpriseCountry) {
        this.enterpriseCountry = enterpriseCountry;
    }

    public String getEnterpriseRfc() {
        return enterpriseRfc;
    }

    public void setEnterpriseRfc(String enterpriseRfc) {
        this.enterpriseRfc = enterpriseRfc;
    }

    public String getEnterpriseEmail() {
        return enterpriseEmail;
    }

    public void setEnterpriseEmail(String enterpriseEmail) {
        this.enterpriseEmail = enterpriseEmail;
    }

    public String getEnterprisePhone() {
        return enterprisePhone;
    }

    public void setEnterprisePhone(String enterprisePhone) {
        this.enterprisePhone = enterprisePhone;
    }

    /**
     * Returns 0 when never set.
     */
    public int getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(int invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getSerialName() {
        return serialName;
    }

    public void setSerialName(String serialName) {
        this.serialName = serialName;
    }

    public int getNumberOfComplements() {
        return numberOfComplements;
    }

    public void setNumberOfComplements(int numberOfComplements) {
        this.numberOfComplements = numberOfComplements;
    }

    /**
     * Returns 0.0 when never set; passing a null Double to the setter fails at unboxing before the
     * call.
     */
    public double getComplementsTotal() {
        return complementsTotal;
    }

    public void setComplementsTotal(double complementsTotal) {
        this.complementsTotal = complementsTotal;
    }
}
