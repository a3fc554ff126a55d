<?xml version="1.0" encoding="UTF-8"?>
<!-- XML to the |-separated rows of UOASImport: one line per child of the root element, whose own
     children give the columns: (unused), description, department. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:for-each select="/*/*">
      <xsl:value-of select="concat('|', normalize-space(description), '|', normalize-space(department), '&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
