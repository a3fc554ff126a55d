<?xml version="1.0" encoding="UTF-8"?>
<!-- XML to the |-separated rows of StaffImport: one line per child of the root element, whose own
     children give the columns: uun, staff_no, (unused), forename, surname, gender, birth_year, category, rae, school, college, uoa. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:for-each select="/*/*">
      <xsl:value-of select="concat(normalize-space(uun), '|', normalize-space(staff_no), '||', normalize-space(forename), '|', normalize-space(surname), '|', normalize-space(gender), '|', normalize-space(birth_year), '|', normalize-space(category), '|', normalize-space(rae), '|', normalize-space(school), '|', normalize-space(college), '|', normalize-space(uoa), '&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
