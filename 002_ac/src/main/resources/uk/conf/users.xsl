<?xml version="1.0" encoding="UTF-8"?>
<!-- XML to the |-separated rows of UserImport: one line per child of the root element, whose own
     children give the columns: uun, staff_no, created, last_modified, last_update_by, forename, surname, power_user, admin_user, unit_type, unit_owner. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:for-each select="/*/*">
      <xsl:value-of select="concat(normalize-space(uun), '|', normalize-space(staff_no), '|', normalize-space(created), '|', normalize-space(last_modified), '|', normalize-space(last_update_by), '|', normalize-space(forename), '|', normalize-space(surname), '|', normalize-space(power_user), '|', normalize-space(admin_user), '|', normalize-space(unit_type), '|', normalize-space(unit_owner), '&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
