/*
 * Builds, for the current customer, a list that pairs each branch office with each distinct domain
 * of its member computers, and splits the resulting "name (domain)" labels back into their parts.
 * getBranchToDomainRelList reads BranchOfficeDetails by customer. For each branch it then reads
 * BranchMemberResourceRel and Resource, and asks SoMCoreHandler whether each domain is an AD
 * domain. The two parsing methods reverse the BRANCH_LABEL format built there. They split at the
 * last " (", so a branch name that itself contains parentheses keeps them. The only state is the
 * logger and the lazily created shared instance.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The remote (branch) offices of the current customer with the domains of their computers
 * (BranchMemberResourceRel, Resource.DOMAIN_NETBIOS_NAME). A branch office in a domain is named by
 * its label "<branch office name> (<domain NetBIOS name>)".
 */
public class SoMWANUtil {
    private static Logger logger = Logger.getLogger("SoMLogger");
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SoMWANUtil somWANUtil = null;

    /**
     * Synchronized on the class, so two threads making the first call still get one instance.
     */
    public static synchronized SoMWANUtil getInstance() {
        if (somWANUtil == null) {
            somWANUtil = new SoMWANUtil();
        }
        return somWANUtil;
    }

    /**
     * One entry per branch office and domain: BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME,
     * DOMAIN_NETBIOS_NAME, IS_AD_DOMAIN and BRANCH_LABEL.
     */
    public List getBranchToDomainRelList() {
        // Returned even when a query fails, so callers get an empty or partly filled list rather
        // than null or an exception.
        List branchList = new ArrayList();
        try {
            // The customer comes from CustomerInfoUtil's current context, not from a parameter.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            DataObject branchDO = DataAccess.get("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            for (Iterator branches = branchDO.getRows("BranchOfficeDetails"); branches.hasNext();) {
                Row branch = (Row) branches.next();
                // One membership query and one Resource query per branch office, so the cost grows
                // with the number of branches.
                DataObject memberDO = DataAccess.get("BranchMemberResourceRel", new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branch.get("BRANCH_OFFICE_ID"), QueryConstants.EQUAL));
                List<Object> resourceIds = new ArrayList<Object>();
                for (Iterator members = memberDO.getRows("BranchMemberResourceRel"); members.hasNext();) {
                    resourceIds.add(((Row) members.next()).get("RESOURCE_ID"));
                }
                // A branch office with no member computers has no domain to pair with and yields
                // no entry.
                if (resourceIds.isEmpty()) {
                    continue;
                }
                // The LinkedHashSet drops repeated domain names and keeps the order the rows came
                // in, so ten member computers in SALES give one SALES entry; names differing only
                // in case stay separate.
                Set<String> domains = new LinkedHashSet<String>();
                DataObject resourceDO = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
                for (Iterator resources = resourceDO.getRows("Resource"); resources.hasNext();) {
                    // Computers with no NetBIOS domain are skipped, so a branch whose members all
                    // lack one also yields no entry.
                    Object domain = ((Row) resources.next()).get("DOMAIN_NETBIOS_NAME");
                    if (domain != null) {
                        domains.add((String) domain);
                    }
                }
                for (String domain : domains) {
                    Properties branchDetails = new Properties();
                    branchDetails.put("BRANCH_OFFICE_ID", branch.get("BRANCH_OFFICE_ID"));
                    branchDetails.put("BRANCH_OFFICE_NAME", branch.get("BRANCH_OFFICE_NAME"));
                    branchDetails.put("DOMAIN_NETBIOS_NAME", domain);
                    // Looked up once per branch and domain pair, so a domain shared by several
                    // branches is checked once for each of them.
                    branchDetails.put("IS_AD_DOMAIN", SoMCoreHandler.getInstance().isADDomain(domain, customerId));
                    // Branch "Chennai" with domain "SALES" gives "Chennai (SALES)", the form the
                    // two parsing methods below expect.
                    branchDetails.put("BRANCH_LABEL", branch.get("BRANCH_OFFICE_NAME") + " (" + domain + ")");
                    branchList.add(branchDetails);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while listing the branch offices and their domains", e);
        }
        return branchList;
    }

    /** "Chennai (SALES)" gives "SALES"; a label without a domain gives "". */
    public String getDomainNBNameFromBranchLabel(String branchLabel) {
        // Uses the last " (", so "Chennai (East) (SALES)" still yields "SALES"; branchLabel must
        // not be null.
        int open = branchLabel.lastIndexOf(" (");
        // A label needs both " (" and a closing ")" at its end; "Chennai" and "Chennai (SALES"
        // both give "".
        if (open < 0 || !branchLabel.endsWith(")")) {
            return "";
        }
        // For "Chennai (SALES)", open is 7 and length is 15, so substring(9, 14) skips the space
        // and "(" and drops ")", giving "SALES".
        return branchLabel.substring(open + 2, branchLabel.length() - 1);
    }

    /** "Chennai (SALES)" gives "Chennai"; a label without a domain is the name itself. */
    public String getBranchNameFromBranchLabel(String branchLabel) {
        int open = branchLabel.lastIndexOf(" (");
        // Same test as getDomainNBNameFromBranchLabel, so the two methods agree on which labels
        // carry a domain.
        if (open < 0 || !branchLabel.endsWith(")")) {
            return branchLabel;
        }
        // For "Chennai (SALES)", open is 7 and substring(0, 7) gives "Chennai".
        return branchLabel.substring(0, open);
    }
}
