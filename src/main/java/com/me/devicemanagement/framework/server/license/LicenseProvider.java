package com.me.devicemanagement.framework.server.license;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The installation's licence. No licence key is installed here, so the installation runs as an
 * evaluation ("T") of the Enterprise edition: the evaluation period of EVALUATION_DAYS counts from
 * the first start (kept in the installation folder, so a restart doesn't begin a new one), and
 * once it is over the evaluation days go below zero and the callers' expiry checks apply. The
 * evaluation's limits are fixed here, not settings. No add-on module is licensed.
 */
public class LicenseProvider {
    private static final Logger LOGGER = Logger.getLogger(LicenseProvider.class.getName());
    public static final String EVALUATION_LICENSE = "T";
    public static final String EXPIRY_DATE_FORMAT = "yyyy MM dd";
    public static final int EVALUATION_DAYS = 30;
    public static final int EVALUATION_COMPUTERS = 50;
    public static final int EVALUATION_USERS = 2;
    private static LicenseProvider licenseProvider = null;

    private static final GeneralLicenseAPI GENERAL_LICENSE_API = new GeneralLicenseAPI() {
        @Override
        public boolean isFreeLicense() {
            return "F".equals(getInstance().getLicenseType());
        }

        @Override
        public boolean isRegisteredLicense() {
            return "R".equals(getInstance().getLicenseType());
        }

        @Override
        public boolean isEvaluationLicense() {
            return EVALUATION_LICENSE.equals(getInstance().getLicenseType());
        }

        @Override
        public boolean isSecurityEdition() {
            return getInstance().getModuleProperties("Security") != null;
        }
    };

    private static final DCLicenseAPI DC_LICENSE_API = new DCLicenseAPI() {
        @Override
        public int getManagedComputersCount(boolean serverPropertyPresent) {
            try {
                return DBUtil.getRecordActualCount("ManagedComputer", "RESOURCE_ID", null);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while counting the managed computers", ex);
                return 0;
            }
        }
    };

    /** No mobile-device licence is installed: it allows no device, in the product's edition. */
    private static final MDMLicenseAPI MDM_LICENSE_API = new MDMLicenseAPI() {
        @Override
        public String getMDMLiceseEditionType() {
            return getInstance().getProductType();
        }

        @Override
        public int getManagedDeviceCount() {
            return ManagedDeviceHandler.getInstance().getManagedDeviceCount();
        }

        @Override
        public String getNoOfMobileDevicesManaged() {
            return "0";
        }
    };

    public static synchronized LicenseProvider getInstance() {
        if (licenseProvider == null) {
            licenseProvider = new LicenseProvider();
        }
        return licenseProvider;
    }

    public static GeneralLicenseAPI getGeneralLicenseAPI() {
        return GENERAL_LICENSE_API;
    }

    public DCLicenseAPI getDCLicenseAPI() {
        return DC_LICENSE_API;
    }

    public MDMLicenseAPI getMDMLicenseAPI() {
        return MDM_LICENSE_API;
    }

    public String getLicenseType() {
        return EVALUATION_LICENSE;
    }

    public String getProductType() {
        return "Enterprise";
    }

    public String getProductName() {
        return SyMUtil.getProductSettingsProperty("product.name", "Endpoint Server");
    }

    public boolean isProfessionalEdition() {
        return "Professional".equals(getProductType());
    }

    /** The first start, when the evaluation began (conf/license-evaluation.start of the installation folder). */
    private synchronized long getEvaluationStart() {
        File startFile = new File(SyMUtil.getInstallationDir(), "conf" + File.separator + "license-evaluation.start");
        try {
            if (startFile.exists()) {
                return Long.parseLong(new String(Files.readAllBytes(startFile.toPath()), StandardCharsets.UTF_8).trim());
            }
            long start = System.currentTimeMillis();
            startFile.getParentFile().mkdirs();
            Files.write(startFile.toPath(), String.valueOf(start).getBytes(StandardCharsets.UTF_8));
            return start;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the evaluation start; the evaluation counts as over", ex);
            return 0L;
        }
    }

    private long getEvaluationEnd() {
        return getEvaluationStart() + TimeUnit.DAYS.toMillis(EVALUATION_DAYS);
    }

    /** Days left of the evaluation; below zero once it is over. */
    public long getEvaluationDays() {
        long left = getEvaluationEnd() - System.currentTimeMillis();
        return left >= 0 ? TimeUnit.MILLISECONDS.toDays(left) + 1 : -(TimeUnit.MILLISECONDS.toDays(-left) + 1);
    }

    public String getProductExpiryDate() {
        return new SimpleDateFormat(EXPIRY_DATE_FORMAT).format(new Date(getEvaluationEnd()));
    }

    public boolean isLicenseExpiryMsgRequired() {
        return true;
    }

    public boolean isFreeEditionForwardRequired() {
        return false;
    }

    /** The number of computers the licence allows. */
    public String getNoOfComutersManaged() {
        return String.valueOf(EVALUATION_COMPUTERS);
    }

    /** Whether the licence allows no further technician logins. */
    public boolean isUserLimitReached() {
        try {
            int users = DBUtil.getRecordActualCount("AaaLogin", "LOGIN_ID", null);
            return users >= EVALUATION_USERS;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while counting the users", ex);
            return true;
        }
    }

    public boolean isServerPropertyPresent() {
        return false;
    }

    /** The licence properties of an add-on module; null, as no module is licensed. */
    public Properties getModuleProperties(String moduleName) {
        return null;
    }

    public String securityWorkstationComponent() {
        return null;
    }

    public String securityServerComponent() {
        return null;
    }

    public String getSecurityEndpointsCount() {
        return null;
    }
}
