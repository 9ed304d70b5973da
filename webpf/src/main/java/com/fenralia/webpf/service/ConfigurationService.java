/*
 * Fills the injected configuration DTOs with key/value entries and returns the same DTO instances.
 * getSystemConfiguration writes the file size limit, the license fields, all roles and the SMTP
 * settings; getUserConfiguration writes the global permission maps of the logged-in user. Keys are
 * the toString of the nested enum constants. Data comes from the license manager singleton, the
 * JdbcManager and the maxJudeFileSize field.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.dto.SystemConfigurationDto;
import com.fenralia.webpf.dto.UserConfigurationDto;
import com.fenralia.webpf.entity.KVS;
import com.fenralia.webpf.entity.PermissionMap;
import com.fenralia.webpf.entity.Role;
import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.license.LicenseStatusEnum;

import java.util.List;

import javax.annotation.Resource;

import org.seasar.extension.jdbc.JdbcManager;
import org.seasar.extension.jdbc.where.SimpleWhere;

public class ConfigurationService {
	// DI
	@Resource
	protected SystemConfigurationDto	systemConfigurationDto;
	@Resource
	protected UserConfigurationDto	userConfigurationDto;
	@Resource
	protected JdbcManager jdbcManager;
	@Resource
	protected AuthUserDto authUserDto;
	
	/**
	 * Must be set before getSystemConfiguration, since putMaxJudeFileSize calls toString on it.
	 */
	public Integer maxJudeFileSize;
	
	// system configuration
	public SystemConfigurationDto getSystemConfiguration() {
		putMaxJudeFileSize();
		putLicenseInformation();
		putRoleInformation();
		putSMTPConfig();

		return systemConfigurationDto;
	}
	
	// user configuration
	public UserConfigurationDto getUserConfiguration() {
		putGlobalPermissionInformation();

		return userConfigurationDto;
	}
	
	/**
	 * Key names for the license entries in the system configuration.
	 */
	enum LicenseConfigEnum {
		VERSION, RELEASE_DATE, EDITION, SUPPORT_FROM, SUPPORT_TO, LICENSE_NO,
		LICENSE_STATUS, USER_ID, ORGANIZATION, ADMIN_NAME
	}
	
	enum ConfigurationEnum {
		MAX_JUDE_FILE_SIZE, DEFINED_ROLES, SMTP, GLOBAL_PERMISSION
	}
	
	/**
	 * Returns four strings: version, release date, edition and a value read from USER_SUPPORT_TO.
	 * The last two come from the license for every status except LICENSE_NOT_FOUND, a looser test
	 * than putLicenseInformation's VALID_LICENSE.
	 */
	public String[] getLicenseInformation() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        
        String version = "2.6.3";
        String releaseDdate = "2008/10/30";
        String edition = "Free";
        String sportFrom = "";
        
        if (licenseManager.getStatus() != LicenseStatusEnum.LICENSE_NOT_FOUND) {
            edition = licenseManager.getLicenseValue("USER_CONSTRAINT2");
            sportFrom = licenseManager.getLicenseValue("USER_SUPPORT_TO");   
        } 
    
        return new String[]{version, releaseDdate, edition, sportFrom}; 
	}
	
	void putMaxJudeFileSize() {
		systemConfigurationDto.put(ConfigurationEnum.MAX_JUDE_FILE_SIZE.toString(), maxJudeFileSize.toString());
	}
	
	/**
	 * Writes all ten LicenseConfigEnum keys on every call. License fields are filled only for
	 * VALID_LICENSE, and then LICENSE_STATUS stays "". For any other status, the status name is
	 * written and the other license fields keep their defaults.
	 */
	void putLicenseInformation() {
		LicenseManager licenseManager = LicenseManager.getInstance();
		String version = "2.6.3";
		String releaseDdate = "2008/10/30";
		String edition = "Free";
		String licenseNo = "";
		String userId = "";
		String organization  = "";
		String adminName = "";
		String supportFrom = "";
		String supportTo = "";
		String status  = "";
		
		if (licenseManager.getStatus() == LicenseStatusEnum.VALID_LICENSE) {
			edition = licenseManager.getLicenseValue("USER_CONSTRAINT2");
			licenseNo = licenseManager.getLicenseValue("USER_LICENSE_NO");
			userId = licenseManager.getLicenseValue("USER_ID");
			organization = licenseManager.getLicenseValue("USER_ORGANIZATION");
			adminName = licenseManager.getLicenseValue("MANAGER_NAME");
			supportFrom = licenseManager.getLicenseValue("USER_SUPPORT_FROM");
			supportTo = licenseManager.getLicenseValue("USER_SUPPORT_TO");
		} else {
			status = licenseManager.getStatus().name();
		}

		systemConfigurationDto.put(LicenseConfigEnum.VERSION.toString(), version);
		systemConfigurationDto.put(LicenseConfigEnum.RELEASE_DATE.toString(), releaseDdate);
		systemConfigurationDto.put(LicenseConfigEnum.LICENSE_NO.toString(), licenseNo);
		systemConfigurationDto.put(LicenseConfigEnum.USER_ID.toString(), userId);
        systemConfigurationDto.put(LicenseConfigEnum.ORGANIZATION.toString(), organization);
        systemConfigurationDto.put(LicenseConfigEnum.ADMIN_NAME.toString(), adminName);
        systemConfigurationDto.put(LicenseConfigEnum.EDITION.toString(), edition);
        systemConfigurationDto.put(LicenseConfigEnum.SUPPORT_FROM.toString(), supportFrom);
        systemConfigurationDto.put(LicenseConfigEnum.SUPPORT_TO.toString(), supportTo);
        systemConfigurationDto.put(LicenseConfigEnum.LICENSE_STATUS.toString(), status);
	}
	
	void putRoleInformation() {
		// Every role, unfiltered.
		List<Role> roles = jdbcManager
			.from(Role.class)
			.getResultList();
		
		systemConfigurationDto.put(ConfigurationEnum.DEFINED_ROLES.toString(), roles);
	}
	
	void putGlobalPermissionInformation() {
		// The same joins as AccessControlService's global check, with no resource or operation
		// filter, so every permission map reachable through the user's global roles is returned.
		List<PermissionMap> permissionMaps = jdbcManager
			.from(PermissionMap.class)
			.innerJoin("role")
			.innerJoin("resource")
			.innerJoin("role.globalRoleMaps")
			.where(new SimpleWhere().eq("role.globalRoleMaps.userId", authUserDto.id))
			.getResultList();
		
		userConfigurationDto.put(ConfigurationEnum.GLOBAL_PERMISSION.toString(), permissionMaps);
	}
	
	void putSMTPConfig() {
		// Rows whose key starts with "SMTP_" go into the DTO as a list of KVS entities.
		List<KVS> smtpSettings = jdbcManager
			.from(KVS.class)
			.where(new SimpleWhere().starts("key", "SMTP_"))
			.getResultList();
		
		systemConfigurationDto.put(ConfigurationEnum.SMTP.toString(), smtpSettings);
	}
}
