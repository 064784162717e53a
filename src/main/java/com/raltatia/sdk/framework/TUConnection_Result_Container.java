package com.raltatia.sdk.framework;

/**
 * One connection as the connection table stores it: its kind and technology, the serving cell or
 * access point, the operator and the network properties at its start (SCTS, ms).
 */
class TUConnection_Result_Container {

    private TUConnectivityState connType;
    private int tech;
    private String sp;
    private long scts;
    private long cid;
    private int lac;
    private String bssid;
    private String ssid;
    private long dhcp;
    private long auth;
    private String mcc;
    private String mnc;
    private int tz;
    private int pci;
    private int mobileChannel;
    private int wifiFreq;
    private int bsic;
    private int psc;
    private int bandwidth;
    private int cpid;
    private String cellMcc;
    private String cellMnc;
    private int cellType;
    private int wifiChannelWidth;
    private int meteredness;
    private String cellBands;
    private String plmnList;
    private int wifiStandard;
    private String eqHomePlmns;
    private String wifiSp;
    private String netCaps;
    private int mobileDataAllowed;
    private String mobileDataReasons;
    private int wifiSecurity;
    private int cellConnStatus;
    private int nrBearer;
    private String netConnType;
    private int preferredNetworkType;
    private boolean fromStart;
    private boolean afterArchive;
    private boolean afterExport;

    public TUConnection_Result_Container(TUConnectivityState connType,
                                        int tech,
                                        String sp,
                                        long scts,
                                        long cid,
                                        int lac,
                                        String bssid,
                                        String ssid,
                                        long dhcp,
                                        long auth,
                                        String mcc,
                                        String mnc,
                                        int tz,
                                        int pci,
                                        int mobileChannel,
                                        int wifiFreq,
                                        int bsic,
                                        int psc,
                                        int bandwidth,
                                        int cpid,
                                        String cellMcc,
                                        String cellMnc,
                                        int cellType,
                                        int wifiChannelWidth,
                                        int meteredness,
                                        String cellBands,
                                        String plmnList,
                                        int wifiStandard,
                                        String eqHomePlmns,
                                        String wifiSp,
                                        String netCaps,
                                        int mobileDataAllowed,
                                        String mobileDataReasons,
                                        int wifiSecurity,
                                        int cellConnStatus,
                                        int nrBearer,
                                        String netConnType,
                                        int preferredNetworkType) {
        this.connType = connType;
        this.tech = tech;
        this.sp = sp;
        this.scts = scts;
        this.cid = cid;
        this.lac = lac;
        this.bssid = bssid;
        this.ssid = ssid;
        this.dhcp = dhcp;
        this.auth = auth;
        this.mcc = mcc;
        this.mnc = mnc;
        this.tz = tz;
        this.pci = pci;
        this.mobileChannel = mobileChannel;
        this.wifiFreq = wifiFreq;
        this.bsic = bsic;
        this.psc = psc;
        this.bandwidth = bandwidth;
        this.cpid = cpid;
        this.cellMcc = cellMcc;
        this.cellMnc = cellMnc;
        this.cellType = cellType;
        this.wifiChannelWidth = wifiChannelWidth;
        this.meteredness = meteredness;
        this.cellBands = cellBands;
        this.plmnList = plmnList;
        this.wifiStandard = wifiStandard;
        this.eqHomePlmns = eqHomePlmns;
        this.wifiSp = wifiSp;
        this.netCaps = netCaps;
        this.mobileDataAllowed = mobileDataAllowed;
        this.mobileDataReasons = mobileDataReasons;
        this.wifiSecurity = wifiSecurity;
        this.cellConnStatus = cellConnStatus;
        this.nrBearer = nrBearer;
        this.netConnType = netConnType;
        this.preferredNetworkType = preferredNetworkType;
    }

    public TUConnectivityState getCONN_TYPE() { return connType; }

    public int getTECH() { return tech; }

    public String getSP() { return sp; }

    public long getSCTS() { return scts; }

    public long getCID() { return cid; }

    public int getLAC() { return lac; }

    public String getBSSID() { return bssid; }

    public String getSSID() { return ssid; }

    public long getDhcpResponseTime() { return dhcp; }

    public long getAuthTime() { return auth; }

    public String getMCC() { return mcc; }

    public String getMNC() { return mnc; }

    public int getTimeZone() { return tz; }

    public int getPCI() { return pci; }

    public int getMobileChannel() { return mobileChannel; }

    public int getWifiFrequency() { return wifiFreq; }

    public int getBSIC() { return bsic; }

    public int getPSC() { return psc; }

    public int getBANDWIDTH() { return bandwidth; }

    public int getCPID() { return cpid; }

    public String getCellMCC() { return cellMcc; }

    public String getCellMNC() { return cellMnc; }

    public int getCellType() { return cellType; }

    public int getWifiChannelWidth() { return wifiChannelWidth; }

    public int getMeteredness() { return meteredness; }

    public String getCellBands() { return cellBands; }

    public String getPlmnList() { return plmnList; }

    public int getWifiStandard() { return wifiStandard; }

    public String getEqHomePlmns() { return eqHomePlmns; }

    public String getWifiServiceProvider() { return wifiSp; }

    public String getNetworkCapabilities() { return netCaps; }

    public int getMobileDataAllowed() { return mobileDataAllowed; }

    public String getMobileDataEnableReasons() { return mobileDataReasons; }

    public int getWifiSecurityType() { return wifiSecurity; }

    public int getCellConnectionStatus() { return cellConnStatus; }

    public int getNRBearer() { return nrBearer; }

    public String getNetworkConnectionType() { return netConnType; }

    public int getPreferredNetworkType() { return preferredNetworkType; }

    public void updateCell(long scts, long cid, int lac, int tech, int pci, int psc, int cpid, int bsic, int mobileChannel,
                           int bandwidth, String bssid, int meteredness, TUConnectivityState connType) {
        this.scts = scts;
        this.cid = cid;
        this.lac = lac;
        this.tech = tech;
        this.pci = pci;
        this.psc = psc;
        this.cpid = cpid;
        this.bsic = bsic;
        this.mobileChannel = mobileChannel;
        this.bandwidth = bandwidth;
        this.bssid = bssid;
        this.meteredness = meteredness;
        this.connType = connType;
    }

    public boolean isFromStart() { return fromStart; }

    public void setFromStart(boolean value) { fromStart = value; }

    public boolean isAfterArchive() { return afterArchive; }

    public void setAfterArchive(boolean value) { afterArchive = value; }

    public boolean isAfterExport() { return afterExport; }

    public void setAfterExport(boolean value) { afterExport = value; }
}
