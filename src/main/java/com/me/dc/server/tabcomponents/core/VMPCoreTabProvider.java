/*
 * Holds the shared definitions of the web console's navigation tabs: one tab ID string per tab,
 * and one attribute map per tab keyed by TabAttribute. Each map holds the tab's ID, a message key
 * for its display name, a reorder flag, its order, a tooltip, a client route, the required roles
 * and an icon. All of these are protected instance fields, built when a subclass instance is
 * constructed, so subclasses can read or change them. The only behaviour here is getHomePageUrl,
 * which reads the route stored in the home tab's map.
 */
package com.me.dc.server.tabcomponents.core;

import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants;
import com.me.ems.framework.server.tabcomponents.core.TabProvider;

import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Declared abstract, so only subclass instances exist, and each such instance builds its own
 * copies of the maps below.
 */
public abstract class VMPCoreTabProvider implements TabProvider {

	private Logger logger = Logger.getLogger(VMPCoreTabProvider.class.getName());
	/**
	 * Tab IDs, each stored under TabAttribute.tabID in the matching map below; as final fields
	 * with literal values they hold their values before the maps that read them are built.
	 */
	protected final String homeTab = "Home";
	protected final String threatsTab = "Threats";
	protected final String patchesTab = "PatchMgmt_Patch";
	protected final String networkDeviceTab = "NetworkDeviceMgmt";
	protected final String systemsTab = "PatchMgmt_Computer";
	protected final String deploymentTab = "PatchMgmt";
	protected final String reportsTab = "Reports";
	protected final String complianceTab = "Compliance";
	protected final String agentTab = "Agent";
	protected final String adminTab = "Admin";
	protected final String supportTab = "Support";

	/**
	 * Built with double-brace initialisation: an anonymous EnumMap subclass whose instance
	 * initialiser runs the put calls when this field is initialised. EnumMap iterates keys in
	 * TabAttribute's declaration order and rejects null keys. The field is final but the map stays
	 * mutable, so a subclass can overwrite entries after construction.
	 */
	protected final Map<ServerAPIConstants.TabAttribute, Object> homeTabMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, homeTab);
				// displayName holds a message key such as "dc.tab.home", not the text shown; the
				// same holds for every map below.
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.tab.home");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				// tabOrder is stored as a String, not a number; the maps below step through "10",
				// "20" and so on up to "100" in the order the fields are declared.
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "10");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				// This is the route getHomePageUrl returns, so changing it changes the home page
				// URL.
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/patch-mgmt");
				// Home and Support carry an empty roles string, while every other tab names at
				// least one role.
				this.put(ServerAPIConstants.TabAttribute.roles, "");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> threatsMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, threatsTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "vmp.common.THREATS");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				// Threats sits second at "20" and lists VulnerabilityMgmt_Read as its only role.
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "20");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/patch-mgmt/vulnerabilities");
				this.put(ServerAPIConstants.TabAttribute.roles, "VulnerabilityMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> patchesMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, patchesTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.pmp.common.MANAGE_PATCHES");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "30");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/patch-mgmt/patches");
				this.put(ServerAPIConstants.TabAttribute.roles, "PatchMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};
	protected final Map<ServerAPIConstants.TabAttribute, Object> networkDeviceMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, networkDeviceTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "vmp.networkdevice.MANAGE_NETWORK_DEVICE");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				// Uses the same tabOrder value "30" as patchesMap, so the two tabs share one order
				// value.
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "30");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/patch-mgmt/network-devices");
				this.put(ServerAPIConstants.TabAttribute.roles, "NetworkDeviceMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};
	protected final Map<ServerAPIConstants.TabAttribute, Object> systemsMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, systemsTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "desktopcentral.patch.showAffectedSystems.Systems");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "40");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/patch-mgmt/systems");
				// roles holds several role names as one comma-separated String with no spaces,
				// here two of them.
				this.put(ServerAPIConstants.TabAttribute.roles, "PatchMgmt_Read,VulnerabilityMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> deploymentMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, deploymentTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.common.DEPLOYMENT");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "50");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/patch-mgmt/deployment");
				this.put(ServerAPIConstants.TabAttribute.roles, "PatchMgmt_Read,VulnerabilityMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> reportsMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, reportsTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.common.REPORTS");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "60");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/reports");
				// The longest role list, with six comma-separated role names.
				this.put(ServerAPIConstants.TabAttribute.roles, "Configurations_Read,PatchMgmt_Read,Inventory_Read,Report_Read,MDM_Report_Read,VulnerabilityMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> complianceMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, complianceTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.patch.COMPLIANCE");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "70");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				// Compliance uses a patch-mgmt route like most tabs, while Reports, Agent, Admin
				// and Support use routes directly under /webclient#/uems.
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/patch-mgmt/compliance");
				this.put(ServerAPIConstants.TabAttribute.roles, "VulnerabilityMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> agentMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, agentTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.common.Agent");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "80");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/agent");
				this.put(ServerAPIConstants.TabAttribute.roles, "PatchMgmt_Read,SOM_Read,VulnerabilityMgmt_Read");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> adminMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, adminTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.admin.common.ADMIN");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "90");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/admin");
				// Unlike the other tabs, this list mixes _Read and _Write role names.
				this.put(ServerAPIConstants.TabAttribute.roles, "Settings_Read,PatchMgmt_Read,Report_Write,SOM_Write,VulnerabilityMgmt_Write");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	protected final Map<ServerAPIConstants.TabAttribute, Object> supportMap = new EnumMap<ServerAPIConstants.TabAttribute, Object>(ServerAPIConstants.TabAttribute.class) {{
				this.put(ServerAPIConstants.TabAttribute.tabID, supportTab);
				this.put(ServerAPIConstants.TabAttribute.displayName, "dc.common.SUPPORT");
				this.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
				// The highest order value; as a String it has three digits while every other
				// tabOrder has two.
				this.put(ServerAPIConstants.TabAttribute.tabOrder, "100");
				this.put(ServerAPIConstants.TabAttribute.toolTip, "");
				this.put(ServerAPIConstants.TabAttribute.url, "/webclient#/uems/support");
				this.put(ServerAPIConstants.TabAttribute.roles, "");
				this.put(ServerAPIConstants.TabAttribute.iconURL, "");
			}
	};

	/**
	 * Reads the url entry and casts it to String, giving "/webclient#/uems/patch-mgmt" unless a
	 * subclass has replaced it; a non-String value there would throw ClassCastException, and a
	 * removed entry would return null.
	 */
	@Override
	public String getHomePageUrl(){
		return (String)homeTabMap.get(ServerAPIConstants.TabAttribute.url);
	}
}
