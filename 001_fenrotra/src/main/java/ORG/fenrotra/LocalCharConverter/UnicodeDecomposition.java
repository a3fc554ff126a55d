/*
 * Splits precomposed Latin letters into a base character followed by one or two combining marks,
 * so each affected character becomes a sequence of two or three chars. Each decomposition is a
 * char array held in an instance field, and the single-char decompose switch maps a char value to
 * one of those arrays or to null. The array overload scans for the first char the switch knows,
 * keeps the prefix before it untouched, and hands the rest to the protected range method, which
 * expands every char in the range through the same switch. The String overload only converts to a
 * char array and calls the array overload. No state changes after construction, so calls need no
 * particular order.
 */
package ORG.fenrotra.LocalCharConverter;

/**
 * Holds one decomposition array per supported character and the methods that apply them; the
 * arrays are instance fields, so every new UnicodeDecomposition allocates its own copies of the
 * whole table.
 */
public class UnicodeDecomposition {

    /**
     * Each field is a base char followed by the combining marks that the switch in decompose(char)
     * returns for one precomposed char; the fields are neither static nor final, and
     * decompose(char) hands out the field itself, so a caller that writes into a returned array
     * changes what this instance returns for that char from then on.
     */
    char[] CAPITAL_LETTER_A_WITH_GRAVE =  {'A','\u0300'};
    char[] CAPITAL_LETTER_A_WITH_ACUTE =  {'A','\u0301'};
    char[] CAPITAL_LETTER_A_WITH_CIRCUMFLEX =  {'A','\u0302'};
    char[] CAPITAL_LETTER_A_WITH_TILDE =  {'A','\u0303'};
    char[] CAPITAL_LETTER_A_WITH_DIAERESIS =  {'A','\u0308'};
    char[] CAPITAL_LETTER_A_WITH_RING_ABOVE =  {'A','\u030A'};
    char[] CAPITAL_LETTER_C_WITH_CEDILLA =  {'C','\u0327'};
    char[] CAPITAL_LETTER_E_WITH_GRAVE =  {'E','\u0300'};
    char[] CAPITAL_LETTER_E_WITH_ACUTE =  {'E','\u0301'};
    char[] CAPITAL_LETTER_E_WITH_CIRCUMFLEX =  {'E','\u0302'};
    char[] CAPITAL_LETTER_E_WITH_DIAERESIS =  {'E','\u0308'};
    char[] CAPITAL_LETTER_I_WITH_GRAVE =  {'I','\u0300'};
    char[] CAPITAL_LETTER_I_WITH_ACUTE =  {'I','\u0301'};
    char[] CAPITAL_LETTER_I_WITH_CIRCUMFLEX =  {'I','\u0302'};
    char[] CAPITAL_LETTER_I_WITH_DIAERESIS =  {'I','\u0308'};
    char[] CAPITAL_LETTER_N_WITH_TILDE =  {'N','\u0303'};
    char[] CAPITAL_LETTER_O_WITH_GRAVE =  {'O','\u0300'};
    char[] CAPITAL_LETTER_O_WITH_ACUTE =  {'O','\u0301'};
    char[] CAPITAL_LETTER_O_WITH_CIRCUMFLEX =  {'O','\u0302'};
    char[] CAPITAL_LETTER_O_WITH_TILDE =  {'O','\u0303'};
    char[] CAPITAL_LETTER_O_WITH_DIAERESIS =  {'O','\u0308'};
    char[] CAPITAL_LETTER_U_WITH_GRAVE =  {'U','\u0300'};
    char[] CAPITAL_LETTER_U_WITH_ACUTE =  {'U','\u0301'};
    char[] CAPITAL_LETTER_U_WITH_CIRCUMFLEX =  {'U','\u0302'};
    char[] CAPITAL_LETTER_U_WITH_DIAERESIS =  {'U','\u0308'};
    char[] CAPITAL_LETTER_Y_WITH_ACUTE =  {'Y','\u0301'};
    char[] SMALL_LETTER_A_WITH_GRAVE =  {'a','\u0300'};
    char[] SMALL_LETTER_A_WITH_ACUTE =  {'a','\u0301'};
    char[] SMALL_LETTER_A_WITH_CIRCUMFLEX =  {'a','\u0302'};
    char[] SMALL_LETTER_A_WITH_TILDE =  {'a','\u0303'};
    char[] SMALL_LETTER_A_WITH_DIAERESIS =  {'a','\u0308'};
    char[] SMALL_LETTER_A_WITH_RING_ABOVE =  {'a','\u030A'};
    char[] SMALL_LETTER_C_WITH_CEDILLA =  {'c','\u0327'};
    char[] SMALL_LETTER_E_WITH_GRAVE =  {'e','\u0300'};
    char[] SMALL_LETTER_E_WITH_ACUTE =  {'e','\u0301'};
    char[] SMALL_LETTER_E_WITH_CIRCUMFLEX =  {'e','\u0302'};
    char[] SMALL_LETTER_E_WITH_DIAERESIS =  {'e','\u0308'};
    char[] SMALL_LETTER_I_WITH_GRAVE =  {'i','\u0300'};
    char[] SMALL_LETTER_I_WITH_ACUTE =  {'i','\u0301'};
    char[] SMALL_LETTER_I_WITH_CIRCUMFLEX =  {'i','\u0302'};
    char[] SMALL_LETTER_I_WITH_DIAERESIS =  {'i','\u0308'};
    char[] SMALL_LETTER_N_WITH_TILDE =  {'n','\u0303'};
    char[] SMALL_LETTER_O_WITH_GRAVE =  {'o','\u0300'};
    char[] SMALL_LETTER_O_WITH_ACUTE =  {'o','\u0301'};
    char[] SMALL_LETTER_O_WITH_CIRCUMFLEX =  {'o','\u0302'};
    char[] SMALL_LETTER_O_WITH_TILDE =  {'o','\u0303'};
    char[] SMALL_LETTER_O_WITH_DIAERESIS =  {'o','\u0308'};
    char[] SMALL_LETTER_U_WITH_GRAVE =  {'u','\u0300'};
    char[] SMALL_LETTER_U_WITH_ACUTE =  {'u','\u0301'};
    char[] SMALL_LETTER_U_WITH_CIRCUMFLEX =  {'u','\u0302'};
    char[] SMALL_LETTER_U_WITH_DIAERESIS =  {'u','\u0308'};
    char[] SMALL_LETTER_Y_WITH_ACUTE =  {'y','\u0301'};
    char[] SMALL_LETTER_Y_WITH_DIAERESIS =  {'y','\u0308'};
    /**
     * From here the fields mostly come in capital/small pairs that differ only in the case of the
     * base letter; the combining mark in both arrays of a pair is the same char.
     */
    char[] CAPITAL_LETTER_A_WITH_MACRON =  {'A','\u0304'};
    char[] SMALL_LETTER_A_WITH_MACRON =  {'a','\u0304'};
    char[] CAPITAL_LETTER_A_WITH_BREVE =  {'A','\u0306'};
    char[] SMALL_LETTER_A_WITH_BREVE =  {'a','\u0306'};
    char[] CAPITAL_LETTER_A_WITH_OGONEK =  {'A','\u0328'};
    char[] SMALL_LETTER_A_WITH_OGONEK =  {'a','\u0328'};
    char[] CAPITAL_LETTER_C_WITH_ACUTE =  {'C','\u0301'};
    char[] SMALL_LETTER_C_WITH_ACUTE =  {'c','\u0301'};
    char[] CAPITAL_LETTER_C_WITH_CIRCUMFLEX =  {'C','\u0302'};
    char[] SMALL_LETTER_C_WITH_CIRCUMFLEX =  {'c','\u0302'};
    char[] CAPITAL_LETTER_C_WITH_DOT_ABOVE =  {'C','\u0307'};
    char[] SMALL_LETTER_C_WITH_DOT_ABOVE =  {'c','\u0307'};
    char[] CAPITAL_LETTER_C_WITH_CARON =  {'C','\u030C'};
    char[] SMALL_LETTER_C_WITH_CARON =  {'c','\u030C'};
    char[] CAPITAL_LETTER_D_WITH_CARON =  {'D','\u030C'};
    char[] SMALL_LETTER_D_WITH_CARON =  {'d','\u030C'};
    char[] CAPITAL_LETTER_E_WITH_MACRON =  {'E','\u0304'};
    char[] SMALL_LETTER_E_WITH_MACRON =  {'e','\u0304'};
    char[] CAPITAL_LETTER_E_WITH_BREVE =  {'E','\u0306'};
    char[] SMALL_LETTER_E_WITH_BREVE =  {'e','\u0306'};
    char[] CAPITAL_LETTER_E_WITH_DOT_ABOVE =  {'E','\u0307'};
    char[] SMALL_LETTER_E_WITH_DOT_ABOVE =  {'e','\u0307'};
    char[] CAPITAL_LETTER_E_WITH_OGONEK =  {'E','\u0328'};
    char[] SMALL_LETTER_E_WITH_OGONEK =  {'e','\u0328'};
    char[] CAPITAL_LETTER_E_WITH_CARON =  {'E','\u030C'};
    char[] SMALL_LETTER_E_WITH_CARON =  {'e','\u030C'};
    char[] CAPITAL_LETTER_G_WITH_CIRCUMFLEX =  {'G','\u0302'};
    char[] SMALL_LETTER_G_WITH_CIRCUMFLEX =  {'g','\u0302'};
    char[] CAPITAL_LETTER_G_WITH_BREVE =  {'G','\u0306'};
    char[] SMALL_LETTER_G_WITH_BREVE =  {'g','\u0306'};
    char[] CAPITAL_LETTER_G_WITH_DOT_ABOVE =  {'G','\u0307'};
    char[] SMALL_LETTER_G_WITH_DOT_ABOVE =  {'g','\u0307'};
    char[] CAPITAL_LETTER_G_WITH_CEDILLA =  {'G','\u0327'};
    char[] SMALL_LETTER_G_WITH_CEDILLA =  {'g','\u0327'};
    char[] CAPITAL_LETTER_H_WITH_CIRCUMFLEX =  {'H','\u0302'};
    char[] SMALL_LETTER_H_WITH_CIRCUMFLEX =  {'h','\u0302'};
    char[] CAPITAL_LETTER_I_WITH_TILDE =  {'I','\u0303'};
    char[] SMALL_LETTER_I_WITH_TILDE =  {'i','\u0303'};
    char[] CAPITAL_LETTER_I_WITH_MACRON =  {'I','\u0304'};
    char[] SMALL_LETTER_I_WITH_MACRON =  {'i','\u0304'};
    char[] CAPITAL_LETTER_I_WITH_BREVE =  {'I','\u0306'};
    char[] SMALL_LETTER_I_WITH_BREVE =  {'i','\u0306'};
    char[] CAPITAL_LETTER_I_WITH_OGONEK =  {'I','\u0328'};
    char[] SMALL_LETTER_I_WITH_OGONEK =  {'i','\u0328'};
    /**
     * Only the capital form exists for this mark; the switch has a case for the capital but none
     * for a small counterpart.
     */
    char[] CAPITAL_LETTER_I_WITH_DOT_ABOVE =  {'I','\u0307'};
    char[] CAPITAL_LETTER_J_WITH_CIRCUMFLEX =  {'J','\u0302'};
    char[] SMALL_LETTER_J_WITH_CIRCUMFLEX =  {'j','\u0302'};
    char[] CAPITAL_LETTER_K_WITH_CEDILLA =  {'K','\u0327'};
    char[] SMALL_LETTER_K_WITH_CEDILLA =  {'k','\u0327'};
    char[] CAPITAL_LETTER_L_WITH_ACUTE =  {'L','\u0301'};
    char[] SMALL_LETTER_L_WITH_ACUTE =  {'l','\u0301'};
    char[] CAPITAL_LETTER_L_WITH_CEDILLA =  {'L','\u0327'};
    char[] SMALL_LETTER_L_WITH_CEDILLA =  {'l','\u0327'};
    char[] CAPITAL_LETTER_L_WITH_CARON =  {'L','\u030C'};
    char[] SMALL_LETTER_L_WITH_CARON =  {'l','\u030C'};
    char[] CAPITAL_LETTER_N_WITH_ACUTE =  {'N','\u0301'};
    char[] SMALL_LETTER_N_WITH_ACUTE =  {'n','\u0301'};
    char[] CAPITAL_LETTER_N_WITH_CEDILLA =  {'N','\u0327'};
    char[] SMALL_LETTER_N_WITH_CEDILLA =  {'n','\u0327'};
    char[] CAPITAL_LETTER_N_WITH_CARON =  {'N','\u030C'};
    char[] SMALL_LETTER_N_WITH_CARON =  {'n','\u030C'};
    char[] CAPITAL_LETTER_O_WITH_MACRON =  {'O','\u0304'};
    char[] SMALL_LETTER_O_WITH_MACRON =  {'o','\u0304'};
    char[] CAPITAL_LETTER_O_WITH_BREVE =  {'O','\u0306'};
    char[] SMALL_LETTER_O_WITH_BREVE =  {'o','\u0306'};
    char[] CAPITAL_LETTER_O_WITH_DOUBLE_ACUTE =  {'O','\u030B'};
    char[] SMALL_LETTER_O_WITH_DOUBLE_ACUTE =  {'o','\u030B'};
    char[] CAPITAL_LETTER_R_WITH_ACUTE =  {'R','\u0301'};
    char[] SMALL_LETTER_R_WITH_ACUTE =  {'r','\u0301'};
    char[] CAPITAL_LETTER_R_WITH_CEDILLA =  {'R','\u0327'};
    char[] SMALL_LETTER_R_WITH_CEDILLA =  {'r','\u0327'};
    char[] CAPITAL_LETTER_R_WITH_CARON =  {'R','\u030C'};
    char[] SMALL_LETTER_R_WITH_CARON =  {'r','\u030C'};
    char[] CAPITAL_LETTER_S_WITH_ACUTE =  {'S','\u0301'};
    char[] SMALL_LETTER_S_WITH_ACUTE =  {'s','\u0301'};
    char[] CAPITAL_LETTER_S_WITH_CIRCUMFLEX =  {'S','\u0302'};
    char[] SMALL_LETTER_S_WITH_CIRCUMFLEX =  {'s','\u0302'};
    char[] CAPITAL_LETTER_S_WITH_CEDILLA =  {'S','\u0327'};
    char[] SMALL_LETTER_S_WITH_CEDILLA =  {'s','\u0327'};
    char[] CAPITAL_LETTER_S_WITH_CARON =  {'S','\u030C'};
    char[] SMALL_LETTER_S_WITH_CARON =  {'s','\u030C'};
    char[] CAPITAL_LETTER_T_WITH_CEDILLA =  {'T','\u0327'};
    char[] SMALL_LETTER_T_WITH_CEDILLA =  {'t','\u0327'};
    char[] CAPITAL_LETTER_T_WITH_CARON =  {'T','\u030C'};
    char[] SMALL_LETTER_T_WITH_CARON =  {'t','\u030C'};
    char[] CAPITAL_LETTER_U_WITH_TILDE =  {'U','\u0303'};
    char[] SMALL_LETTER_U_WITH_TILDE =  {'u','\u0303'};
    char[] CAPITAL_LETTER_U_WITH_MACRON =  {'U','\u0304'};
    char[] SMALL_LETTER_U_WITH_MACRON =  {'u','\u0304'};
    char[] CAPITAL_LETTER_U_WITH_BREVE =  {'U','\u0306'};
    char[] SMALL_LETTER_U_WITH_BREVE =  {'u','\u0306'};
    char[] CAPITAL_LETTER_U_WITH_RING_ABOVE =  {'U','\u030A'};
    char[] SMALL_LETTER_U_WITH_RING_ABOVE =  {'u','\u030A'};
    char[] CAPITAL_LETTER_U_WITH_DOUBLE_ACUTE =  {'U','\u030B'};
    char[] SMALL_LETTER_U_WITH_DOUBLE_ACUTE =  {'u','\u030B'};
    char[] CAPITAL_LETTER_U_WITH_OGONEK =  {'U','\u0328'};
    char[] SMALL_LETTER_U_WITH_OGONEK =  {'u','\u0328'};
    char[] CAPITAL_LETTER_W_WITH_CIRCUMFLEX =  {'W','\u0302'};
    char[] SMALL_LETTER_W_WITH_CIRCUMFLEX =  {'w','\u0302'};
    char[] CAPITAL_LETTER_Y_WITH_CIRCUMFLEX =  {'Y','\u0302'};
    char[] SMALL_LETTER_Y_WITH_CIRCUMFLEX =  {'y','\u0302'};
    char[] CAPITAL_LETTER_Y_WITH_DIAERESIS =  {'Y','\u0308'};
    char[] CAPITAL_LETTER_Z_WITH_ACUTE =  {'Z','\u0301'};
    char[] SMALL_LETTER_Z_WITH_ACUTE =  {'z','\u0301'};
    char[] CAPITAL_LETTER_Z_WITH_DOT_ABOVE =  {'Z','\u0307'};
    char[] SMALL_LETTER_Z_WITH_DOT_ABOVE =  {'z','\u0307'};
    char[] CAPITAL_LETTER_Z_WITH_CARON =  {'Z','\u030C'};
    char[] SMALL_LETTER_Z_WITH_CARON =  {'z','\u030C'};
    char[] CAPITAL_LETTER_A_WITH_CARON =  {'A','\u030C'};
    char[] SMALL_LETTER_A_WITH_CARON =  {'a','\u030C'};
    char[] CAPITAL_LETTER_I_WITH_CARON =  {'I','\u030C'};
    char[] SMALL_LETTER_I_WITH_CARON =  {'i','\u030C'};
    char[] CAPITAL_LETTER_O_WITH_CARON =  {'O','\u030C'};
    char[] SMALL_LETTER_O_WITH_CARON =  {'o','\u030C'};
    char[] CAPITAL_LETTER_U_WITH_CARON =  {'U','\u030C'};
    char[] SMALL_LETTER_U_WITH_CARON =  {'u','\u030C'};
    /**
     * Three-char entries: the base letter, then two marks in the order they are stored here, which
     * is the order they appear in the output; the switch returns these directly, so nothing is
     * looked up twice to build them.
     */
    char[] CAPITAL_LETTER_U_WITH_DIAERESIS_AND_MACRON =  {'U','\u0308','\u0304'};
    char[] SMALL_LETTER_U_WITH_DIAERESIS_AND_MACRON =  {'u','\u0308','\u0304'};
    char[] CAPITAL_LETTER_U_WITH_DIAERESIS_AND_ACUTE =  {'U','\u0308','\u0301'};
    char[] SMALL_LETTER_U_WITH_DIAERESIS_AND_ACUTE =  {'u','\u0308','\u0301'};
    char[] CAPITAL_LETTER_U_WITH_DIAERESIS_AND_CARON =  {'U','\u0308','\u030C'};
    char[] SMALL_LETTER_U_WITH_DIAERESIS_AND_CARON =  {'u','\u0308','\u030C'};
    char[] CAPITAL_LETTER_U_WITH_DIAERESIS_AND_GRAVE =  {'U','\u0308','\u0300'};
    char[] SMALL_LETTER_U_WITH_DIAERESIS_AND_GRAVE =  {'u','\u0308','\u0300'};
    char[] CAPITAL_LETTER_A_WITH_DIAERESIS_AND_MACRON =  {'A','\u0308','\u0304'};
    char[] SMALL_LETTER_A_WITH_DIAERESIS_AND_MACRON =  {'a','\u0308','\u0304'};
    char[] CAPITAL_LETTER_A_WITH_DOT_ABOVE_AND_MACRON =  {'A','\u0307','\u0304'};
    char[] SMALL_LETTER_A_WITH_DOT_ABOVE_AND_MACRON =  {'a','\u0307','\u0304'};
    char[] CAPITAL_LETTER_AE_WITH_MACRON =  {'\u00C6','\u0304'};
    char[] SMALL_LETTER_AE_WITH_MACRON =  {'\u00E6','\u0304'};
    char[] CAPITAL_LETTER_G_WITH_CARON =  {'G','\u030C'};
    char[] SMALL_LETTER_G_WITH_CARON =  {'g','\u030C'};
    char[] CAPITAL_LETTER_K_WITH_CARON =  {'K','\u030C'};
    char[] SMALL_LETTER_K_WITH_CARON =  {'k','\u030C'};
    char[] CAPITAL_LETTER_O_WITH_OGONEK =  {'O','\u0328'};
    char[] SMALL_LETTER_O_WITH_OGONEK =  {'o','\u0328'};
    char[] CAPITAL_LETTER_O_WITH_OGONEK_AND_MACRON =  {'O','\u0328','\u0304'};
    char[] SMALL_LETTER_O_WITH_OGONEK_AND_MACRON =  {'o','\u0328','\u0304'};
    char[] SMALL_LETTER_J_WITH_CARON =  {'j','\u030C'};
    char[] CAPITAL_LETTER_G_WITH_ACUTE =  {'G','\u0301'};
    char[] SMALL_LETTER_G_WITH_ACUTE =  {'g','\u0301'};
    char[] CAPITAL_LETTER_N_WITH_GRAVE =  {'N','\u0300'};
    char[] SMALL_LETTER_N_WITH_GRAVE =  {'n','\u0300'};
    char[] CAPITAL_LETTER_A_WITH_RING_ABOVE_AND_ACUTE =  {'A','\u030A','\u0301'};
    char[] SMALL_LETTER_A_WITH_RING_ABOVE_AND_ACUTE =  {'a','\u030A','\u0301'};
    char[] CAPITAL_LETTER_AE_WITH_ACUTE =  {'\u00C6','\u0301'};
    char[] SMALL_LETTER_AE_WITH_ACUTE =  {'\u00E6','\u0301'};
    char[] CAPITAL_LETTER_O_WITH_STROKE_AND_ACUTE =  {'\u00D8','\u0301'};
    char[] SMALL_LETTER_O_WITH_STROKE_AND_ACUTE =  {'\u00F8','\u0301'};
    char[] CAPITAL_LETTER_S_WITH_COMMA_BELOW =  {'S','\u0326'};
    char[] SMALL_LETTER_S_WITH_COMMA_BELOW =  {'s','\u0326'};
    char[] CAPITAL_LETTER_T_WITH_COMMA_BELOW =  {'T','\u0326'};
    char[] SMALL_LETTER_T_WITH_COMMA_BELOW =  {'t','\u0326'};
    char[] CAPITAL_LETTER_H_WITH_CARON =  {'H','\u030C'};
    char[] SMALL_LETTER_H_WITH_CARON =  {'h','\u030C'};
    char[] CAPITAL_LETTER_A_WITH_DOT_ABOVE =  {'A','\u0307'};
    char[] SMALL_LETTER_A_WITH_DOT_ABOVE =  {'a','\u0307'};
    char[] CAPITAL_LETTER_E_WITH_CEDILLA =  {'E','\u0327'};
    char[] SMALL_LETTER_E_WITH_CEDILLA =  {'e','\u0327'};
    char[] CAPITAL_LETTER_O_WITH_DIAERESIS_AND_MACRON =  {'O','\u0308','\u0304'};
    char[] SMALL_LETTER_O_WITH_DIAERESIS_AND_MACRON =  {'o','\u0308','\u0304'};
    char[] CAPITAL_LETTER_O_WITH_TILDE_AND_MACRON =  {'O','\u0303','\u0304'};
    char[] SMALL_LETTER_O_WITH_TILDE_AND_MACRON =  {'o','\u0303','\u0304'};
    char[] CAPITAL_LETTER_O_WITH_DOT_ABOVE =  {'O','\u0307'};
    char[] SMALL_LETTER_O_WITH_DOT_ABOVE =  {'o','\u0307'};
    char[] CAPITAL_LETTER_O_WITH_DOT_ABOVE_AND_MACRON =  {'O','\u0307','\u0304'};
    char[] SMALL_LETTER_O_WITH_DOT_ABOVE_AND_MACRON =  {'o','\u0307','\u0304'};
    char[] CAPITAL_LETTER_Y_WITH_MACRON =  {'Y','\u0304'};
    char[] SMALL_LETTER_Y_WITH_MACRON =  {'y','\u0304'};
    /**
     * Fields from here to the end of the Y entries are returned by the cases in the 0x1e00 range
     * of the switch, apart from the two sign fields at the bottom.
     */
    char[] CAPITAL_LETTER_A_WITH_RING_BELOW =  {'A','\u0325'};
    char[] SMALL_LETTER_A_WITH_RING_BELOW =  {'a','\u0325'};
    char[] CAPITAL_LETTER_B_WITH_DOT_ABOVE =  {'B','\u0307'};
    char[] SMALL_LETTER_B_WITH_DOT_ABOVE =  {'b','\u0307'};
    char[] CAPITAL_LETTER_B_WITH_DOT_BELOW =  {'B','\u0323'};
    char[] SMALL_LETTER_B_WITH_DOT_BELOW =  {'b','\u0323'};
    char[] CAPITAL_LETTER_C_WITH_CEDILLA_AND_ACUTE =  {'C','\u0327','\u0301'};
    char[] SMALL_LETTER_C_WITH_CEDILLA_AND_ACUTE =  {'c','\u0327','\u0301'};
    char[] CAPITAL_LETTER_D_WITH_DOT_ABOVE =  {'D','\u0307'};
    char[] SMALL_LETTER_D_WITH_DOT_ABOVE =  {'d','\u0307'};
    char[] CAPITAL_LETTER_D_WITH_DOT_BELOW =  {'D','\u0323'};
    char[] SMALL_LETTER_D_WITH_DOT_BELOW =  {'d','\u0323'};
    char[] CAPITAL_LETTER_D_WITH_CEDILLA =  {'D','\u0327'};
    char[] SMALL_LETTER_D_WITH_CEDILLA =  {'d','\u0327'};
    /**
     * The macron is stored before the grave or acute in these arrays, and the output keeps that
     * order.
     */
    char[] CAPITAL_LETTER_E_WITH_MACRON_AND_GRAVE =  {'E','\u0304','\u0300'};
    char[] SMALL_LETTER_E_WITH_MACRON_AND_GRAVE =  {'e','\u0304','\u0300'};
    char[] CAPITAL_LETTER_E_WITH_MACRON_AND_ACUTE =  {'E','\u0304','\u0301'};
    char[] SMALL_LETTER_E_WITH_MACRON_AND_ACUTE =  {'e','\u0304','\u0301'};
    char[] CAPITAL_LETTER_E_WITH_CEDILLA_AND_BREVE =  {'E','\u0327','\u0306'};
    char[] SMALL_LETTER_E_WITH_CEDILLA_AND_BREVE =  {'e','\u0327','\u0306'};
    char[] CAPITAL_LETTER_F_WITH_DOT_ABOVE =  {'F','\u0307'};
    char[] SMALL_LETTER_F_WITH_DOT_ABOVE =  {'f','\u0307'};
    char[] CAPITAL_LETTER_G_WITH_MACRON =  {'G','\u0304'};
    char[] SMALL_LETTER_G_WITH_MACRON =  {'g','\u0304'};
    char[] CAPITAL_LETTER_H_WITH_DOT_ABOVE =  {'H','\u0307'};
    char[] SMALL_LETTER_H_WITH_DOT_ABOVE =  {'h','\u0307'};
    char[] CAPITAL_LETTER_H_WITH_DOT_BELOW =  {'H','\u0323'};
    char[] SMALL_LETTER_H_WITH_DOT_BELOW =  {'h','\u0323'};
    char[] CAPITAL_LETTER_H_WITH_DIAERESIS =  {'H','\u0308'};
    char[] SMALL_LETTER_H_WITH_DIAERESIS =  {'h','\u0308'};
    char[] CAPITAL_LETTER_H_WITH_CEDILLA =  {'H','\u0327'};
    char[] SMALL_LETTER_H_WITH_CEDILLA =  {'h','\u0327'};
    char[] CAPITAL_LETTER_H_WITH_BREVE_BELOW =  {'H','\u032E'};
    char[] SMALL_LETTER_H_WITH_BREVE_BELOW =  {'h','\u032E'};
    char[] CAPITAL_LETTER_I_WITH_DIAERESIS_AND_ACUTE =  {'I','\u0308','\u0301'};
    char[] SMALL_LETTER_I_WITH_DIAERESIS_AND_ACUTE =  {'i','\u0308','\u0301'};
    char[] CAPITAL_LETTER_K_WITH_ACUTE =  {'K','\u0301'};
    char[] SMALL_LETTER_K_WITH_ACUTE =  {'k','\u0301'};
    char[] CAPITAL_LETTER_K_WITH_DOT_BELOW =  {'K','\u0323'};
    char[] SMALL_LETTER_K_WITH_DOT_BELOW =  {'k','\u0323'};
    char[] CAPITAL_LETTER_L_WITH_DOT_BELOW =  {'L','\u0323'};
    char[] SMALL_LETTER_L_WITH_DOT_BELOW =  {'l','\u0323'};
    /**
     * Dot below first, then macron; the same mark order holds for the R entries with dot below and
     * macron.
     */
    char[] CAPITAL_LETTER_L_WITH_DOT_BELOW_AND_MACRON =  {'L','\u0323','\u0304'};
    char[] SMALL_LETTER_L_WITH_DOT_BELOW_AND_MACRON =  {'l','\u0323','\u0304'};
    char[] CAPITAL_LETTER_M_WITH_ACUTE =  {'M','\u0301'};
    char[] SMALL_LETTER_M_WITH_ACUTE =  {'m','\u0301'};
    char[] CAPITAL_LETTER_M_WITH_DOT_ABOVE =  {'M','\u0307'};
    char[] SMALL_LETTER_M_WITH_DOT_ABOVE =  {'m','\u0307'};
    char[] CAPITAL_LETTER_M_WITH_DOT_BELOW =  {'M','\u0323'};
    char[] SMALL_LETTER_M_WITH_DOT_BELOW =  {'m','\u0323'};
    char[] CAPITAL_LETTER_N_WITH_DOT_ABOVE =  {'N','\u0307'};
    char[] SMALL_LETTER_N_WITH_DOT_ABOVE =  {'n','\u0307'};
    char[] CAPITAL_LETTER_N_WITH_DOT_BELOW =  {'N','\u0323'};
    char[] SMALL_LETTER_N_WITH_DOT_BELOW =  {'n','\u0323'};
    char[] CAPITAL_LETTER_O_WITH_TILDE_AND_ACUTE =  {'O','\u0303','\u0301'};
    char[] SMALL_LETTER_O_WITH_TILDE_AND_ACUTE =  {'o','\u0303','\u0301'};
    char[] CAPITAL_LETTER_O_WITH_TILDE_AND_DIAERESIS =  {'O','\u0303','\u0308'};
    char[] SMALL_LETTER_O_WITH_TILDE_AND_DIAERESIS =  {'o','\u0303','\u0308'};
    char[] CAPITAL_LETTER_O_WITH_MACRON_AND_GRAVE =  {'O','\u0304','\u0300'};
    char[] SMALL_LETTER_O_WITH_MACRON_AND_GRAVE =  {'o','\u0304','\u0300'};
    char[] CAPITAL_LETTER_O_WITH_MACRON_AND_ACUTE =  {'O','\u0304','\u0301'};
    char[] SMALL_LETTER_O_WITH_MACRON_AND_ACUTE =  {'o','\u0304','\u0301'};
    char[] CAPITAL_LETTER_P_WITH_ACUTE =  {'P','\u0301'};
    char[] SMALL_LETTER_P_WITH_ACUTE =  {'p','\u0301'};
    char[] CAPITAL_LETTER_P_WITH_DOT_ABOVE =  {'P','\u0307'};
    char[] SMALL_LETTER_P_WITH_DOT_ABOVE =  {'p','\u0307'};
    char[] CAPITAL_LETTER_R_WITH_DOT_ABOVE =  {'R','\u0307'};
    char[] SMALL_LETTER_R_WITH_DOT_ABOVE =  {'r','\u0307'};
    char[] CAPITAL_LETTER_R_WITH_DOT_BELOW =  {'R','\u0323'};
    char[] SMALL_LETTER_R_WITH_DOT_BELOW =  {'r','\u0323'};
    char[] CAPITAL_LETTER_R_WITH_DOT_BELOW_AND_MACRON =  {'R','\u0323','\u0304'};
    char[] SMALL_LETTER_R_WITH_DOT_BELOW_AND_MACRON =  {'r','\u0323','\u0304'};
    char[] CAPITAL_LETTER_S_WITH_DOT_ABOVE =  {'S','\u0307'};
    char[] SMALL_LETTER_S_WITH_DOT_ABOVE =  {'s','\u0307'};
    char[] CAPITAL_LETTER_S_WITH_DOT_BELOW =  {'S','\u0323'};
    char[] SMALL_LETTER_S_WITH_DOT_BELOW =  {'s','\u0323'};
    /**
     * Two marks, both added after the base letter; the first mark in the array is the one named
     * first in the field name.
     */
    char[] CAPITAL_LETTER_S_WITH_ACUTE_AND_DOT_ABOVE =  {'S','\u0301','\u0307'};
    char[] SMALL_LETTER_S_WITH_ACUTE_AND_DOT_ABOVE =  {'s','\u0301','\u0307'};
    char[] CAPITAL_LETTER_S_WITH_CARON_AND_DOT_ABOVE =  {'S','\u030C','\u0307'};
    char[] SMALL_LETTER_S_WITH_CARON_AND_DOT_ABOVE =  {'s','\u030C','\u0307'};
    char[] CAPITAL_LETTER_S_WITH_DOT_BELOW_AND_DOT_ABOVE =  {'S','\u0323','\u0307'};
    char[] SMALL_LETTER_S_WITH_DOT_BELOW_AND_DOT_ABOVE =  {'s','\u0323','\u0307'};
    char[] CAPITAL_LETTER_T_WITH_DOT_ABOVE =  {'T','\u0307'};
    char[] SMALL_LETTER_T_WITH_DOT_ABOVE =  {'t','\u0307'};
    char[] CAPITAL_LETTER_T_WITH_DOT_BELOW =  {'T','\u0323'};
    char[] SMALL_LETTER_T_WITH_DOT_BELOW =  {'t','\u0323'};
    char[] CAPITAL_LETTER_U_WITH_DIAERESIS_BELOW =  {'U','\u0324'};
    char[] SMALL_LETTER_U_WITH_DIAERESIS_BELOW =  {'u','\u0324'};
    char[] CAPITAL_LETTER_U_WITH_TILDE_AND_ACUTE =  {'U','\u0303','\u0301'};
    char[] SMALL_LETTER_U_WITH_TILDE_AND_ACUTE =  {'u','\u0303','\u0301'};
    /**
     * Same two marks as *_WITH_DIAERESIS_AND_MACRON but stored in the opposite order, so the two
     * field groups produce different sequences.
     */
    char[] CAPITAL_LETTER_U_WITH_MACRON_AND_DIAERESIS =  {'U','\u0304','\u0308'};
    char[] SMALL_LETTER_U_WITH_MACRON_AND_DIAERESIS =  {'u','\u0304','\u0308'};
    char[] CAPITAL_LETTER_V_WITH_TILDE =  {'V','\u0303'};
    char[] SMALL_LETTER_V_WITH_TILDE =  {'v','\u0303'};
    char[] CAPITAL_LETTER_V_WITH_DOT_BELOW =  {'V','\u0323'};
    char[] SMALL_LETTER_V_WITH_DOT_BELOW =  {'v','\u0323'};
    char[] CAPITAL_LETTER_W_WITH_GRAVE =  {'W','\u0300'};
    char[] SMALL_LETTER_W_WITH_GRAVE =  {'w','\u0300'};
    char[] CAPITAL_LETTER_W_WITH_ACUTE =  {'W','\u0301'};
    char[] SMALL_LETTER_W_WITH_ACUTE =  {'w','\u0301'};
    char[] CAPITAL_LETTER_W_WITH_DIAERESIS =  {'W','\u0308'};
    char[] SMALL_LETTER_W_WITH_DIAERESIS =  {'w','\u0308'};
    char[] CAPITAL_LETTER_W_WITH_DOT_ABOVE =  {'W','\u0307'};
    char[] SMALL_LETTER_W_WITH_DOT_ABOVE =  {'w','\u0307'};
    char[] CAPITAL_LETTER_W_WITH_DOT_BELOW =  {'W','\u0323'};
    char[] SMALL_LETTER_W_WITH_DOT_BELOW =  {'w','\u0323'};
    char[] CAPITAL_LETTER_X_WITH_DOT_ABOVE =  {'X','\u0307'};
    char[] SMALL_LETTER_X_WITH_DOT_ABOVE =  {'x','\u0307'};
    char[] CAPITAL_LETTER_X_WITH_DIAERESIS =  {'X','\u0308'};
    char[] SMALL_LETTER_X_WITH_DIAERESIS =  {'x','\u0308'};
    char[] CAPITAL_LETTER_Y_WITH_DOT_ABOVE =  {'Y','\u0307'};
    char[] SMALL_LETTER_Y_WITH_DOT_ABOVE =  {'y','\u0307'};
    char[] CAPITAL_LETTER_Z_WITH_CIRCUMFLEX =  {'Z','\u0302'};
    char[] SMALL_LETTER_Z_WITH_CIRCUMFLEX =  {'z','\u0302'};
    char[] CAPITAL_LETTER_Z_WITH_DOT_BELOW =  {'Z','\u0323'};
    char[] SMALL_LETTER_Z_WITH_DOT_BELOW =  {'z','\u0323'};
    /**
     * Three small-only entries; the switch has no capital case pointing at a T, W or Y with these
     * marks.
     */
    char[] SMALL_LETTER_T_WITH_DIAERESIS =  {'t','\u0308'};
    char[] SMALL_LETTER_W_WITH_RING_ABOVE =  {'w','\u030A'};
    char[] SMALL_LETTER_Y_WITH_RING_ABOVE =  {'y','\u030A'};
    char[] CAPITAL_LETTER_A_WITH_DOT_BELOW =  {'A','\u0323'};
    char[] SMALL_LETTER_A_WITH_DOT_BELOW =  {'a','\u0323'};
    char[] CAPITAL_LETTER_A_WITH_HOOK_ABOVE =  {'A','\u0309'};
    char[] SMALL_LETTER_A_WITH_HOOK_ABOVE =  {'a','\u0309'};
    /**
     * Circumflex first, then the second mark, matching the order in the field name.
     */
    char[] CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_ACUTE =  {'A','\u0302','\u0301'};
    char[] SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_ACUTE =  {'a','\u0302','\u0301'};
    char[] CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_GRAVE =  {'A','\u0302','\u0300'};
    char[] SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_GRAVE =  {'a','\u0302','\u0300'};
    char[] CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_HOOK_ABOVE =  {'A','\u0302','\u0309'};
    char[] SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_HOOK_ABOVE =  {'a','\u0302','\u0309'};
    char[] CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_TILDE =  {'A','\u0302','\u0303'};
    char[] SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_TILDE =  {'a','\u0302','\u0303'};
    char[] CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_DOT_BELOW =  {'A','\u0323','\u0302'};
    char[] SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_DOT_BELOW =  {'a','\u0323','\u0302'};
    char[] CAPITAL_LETTER_A_WITH_BREVE_AND_ACUTE =  {'A','\u0306','\u0301'};
    char[] SMALL_LETTER_A_WITH_BREVE_AND_ACUTE =  {'a','\u0306','\u0301'};
    char[] CAPITAL_LETTER_A_WITH_BREVE_AND_GRAVE =  {'A','\u0306','\u0300'};
    char[] SMALL_LETTER_A_WITH_BREVE_AND_GRAVE =  {'a','\u0306','\u0300'};
    char[] CAPITAL_LETTER_A_WITH_BREVE_AND_HOOK_ABOVE =  {'A','\u0306','\u0309'};
    char[] SMALL_LETTER_A_WITH_BREVE_AND_HOOK_ABOVE =  {'a','\u0306','\u0309'};
    char[] CAPITAL_LETTER_A_WITH_BREVE_AND_TILDE =  {'A','\u0306','\u0303'};
    char[] SMALL_LETTER_A_WITH_BREVE_AND_TILDE =  {'a','\u0306','\u0303'};
    char[] CAPITAL_LETTER_A_WITH_BREVE_AND_DOT_BELOW =  {'A','\u0323','\u0306'};
    char[] SMALL_LETTER_A_WITH_BREVE_AND_DOT_BELOW =  {'a','\u0323','\u0306'};
    char[] CAPITAL_LETTER_E_WITH_DOT_BELOW =  {'E','\u0323'};
    char[] SMALL_LETTER_E_WITH_DOT_BELOW =  {'e','\u0323'};
    char[] CAPITAL_LETTER_E_WITH_HOOK_ABOVE =  {'E','\u0309'};
    char[] SMALL_LETTER_E_WITH_HOOK_ABOVE =  {'e','\u0309'};
    char[] CAPITAL_LETTER_E_WITH_TILDE =  {'E','\u0303'};
    char[] SMALL_LETTER_E_WITH_TILDE =  {'e','\u0303'};
    char[] CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_ACUTE =  {'E','\u0302','\u0301'};
    char[] SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_ACUTE =  {'e','\u0302','\u0301'};
    char[] CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_GRAVE =  {'E','\u0302','\u0300'};
    char[] SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_GRAVE =  {'e','\u0302','\u0300'};
    char[] CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_HOOK_ABOVE =  {'E','\u0302','\u0309'};
    char[] SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_HOOK_ABOVE =  {'e','\u0302','\u0309'};
    char[] CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_TILDE =  {'E','\u0302','\u0303'};
    char[] SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_TILDE =  {'e','\u0302','\u0303'};
    char[] CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_DOT_BELOW =  {'E','\u0323','\u0302'};
    char[] SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_DOT_BELOW =  {'e','\u0323','\u0302'};
    char[] CAPITAL_LETTER_I_WITH_HOOK_ABOVE =  {'I','\u0309'};
    char[] SMALL_LETTER_I_WITH_HOOK_ABOVE =  {'i','\u0309'};
    char[] CAPITAL_LETTER_I_WITH_DOT_BELOW =  {'I','\u0323'};
    char[] SMALL_LETTER_I_WITH_DOT_BELOW =  {'i','\u0323'};
    char[] CAPITAL_LETTER_O_WITH_DOT_BELOW =  {'O','\u0323'};
    char[] SMALL_LETTER_O_WITH_DOT_BELOW =  {'o','\u0323'};
    char[] CAPITAL_LETTER_O_WITH_HOOK_ABOVE =  {'O','\u0309'};
    char[] SMALL_LETTER_O_WITH_HOOK_ABOVE =  {'o','\u0309'};
    char[] CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_ACUTE =  {'O','\u0302','\u0301'};
    char[] SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_ACUTE =  {'o','\u0302','\u0301'};
    char[] CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_GRAVE =  {'O','\u0302','\u0300'};
    char[] SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_GRAVE =  {'o','\u0302','\u0300'};
    char[] CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_HOOK_ABOVE =  {'O','\u0302','\u0309'};
    char[] SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_HOOK_ABOVE =  {'o','\u0302','\u0309'};
    char[] CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_TILDE =  {'O','\u0302','\u0303'};
    char[] SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_TILDE =  {'o','\u0302','\u0303'};
    /**
     * The O entries repeat the rule: dot below stored first, circumflex second.
     */
    char[] CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_DOT_BELOW =  {'O','\u0323','\u0302'};
    char[] SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_DOT_BELOW =  {'o','\u0323','\u0302'};
    char[] CAPITAL_LETTER_O_WITH_HORN_AND_ACUTE =  {'\u01A0','\u0301'};
    char[] SMALL_LETTER_O_WITH_HORN_AND_ACUTE =  {'\u01A1','\u0301'};
    char[] CAPITAL_LETTER_O_WITH_HORN_AND_GRAVE =  {'\u01A0','\u0300'};
    char[] SMALL_LETTER_O_WITH_HORN_AND_GRAVE =  {'\u01A1','\u0300'};
    char[] CAPITAL_LETTER_O_WITH_HORN_AND_HOOK_ABOVE =  {'\u01A0','\u0309'};
    char[] SMALL_LETTER_O_WITH_HORN_AND_HOOK_ABOVE =  {'\u01A1','\u0309'};
    char[] CAPITAL_LETTER_O_WITH_HORN_AND_TILDE =  {'\u01A0','\u0303'};
    char[] SMALL_LETTER_O_WITH_HORN_AND_TILDE =  {'\u01A1','\u0303'};
    char[] CAPITAL_LETTER_O_WITH_HORN_AND_DOT_BELOW =  {'\u01A0','\u0323'};
    char[] SMALL_LETTER_O_WITH_HORN_AND_DOT_BELOW =  {'\u01A1','\u0323'};
    char[] CAPITAL_LETTER_U_WITH_DOT_BELOW =  {'U','\u0323'};
    char[] SMALL_LETTER_U_WITH_DOT_BELOW =  {'u','\u0323'};
    char[] CAPITAL_LETTER_U_WITH_HOOK_ABOVE =  {'U','\u0309'};
    char[] SMALL_LETTER_U_WITH_HOOK_ABOVE =  {'u','\u0309'};
    char[] CAPITAL_LETTER_U_WITH_HORN_AND_ACUTE =  {'\u01AF','\u0301'};
    char[] SMALL_LETTER_U_WITH_HORN_AND_ACUTE =  {'\u01B0','\u0301'};
    char[] CAPITAL_LETTER_U_WITH_HORN_AND_GRAVE =  {'\u01AF','\u0300'};
    char[] SMALL_LETTER_U_WITH_HORN_AND_GRAVE =  {'\u01B0','\u0300'};
    char[] CAPITAL_LETTER_U_WITH_HORN_AND_HOOK_ABOVE =  {'\u01AF','\u0309'};
    char[] SMALL_LETTER_U_WITH_HORN_AND_HOOK_ABOVE =  {'\u01B0','\u0309'};
    char[] CAPITAL_LETTER_U_WITH_HORN_AND_TILDE =  {'\u01AF','\u0303'};
    char[] SMALL_LETTER_U_WITH_HORN_AND_TILDE =  {'\u01B0','\u0303'};
    char[] CAPITAL_LETTER_U_WITH_HORN_AND_DOT_BELOW =  {'\u01AF','\u0323'};
    char[] SMALL_LETTER_U_WITH_HORN_AND_DOT_BELOW =  {'\u01B0','\u0323'};
    char[] CAPITAL_LETTER_Y_WITH_GRAVE =  {'Y','\u0300'};
    char[] SMALL_LETTER_Y_WITH_GRAVE =  {'y','\u0300'};
    char[] CAPITAL_LETTER_Y_WITH_DOT_BELOW =  {'Y','\u0323'};
    char[] SMALL_LETTER_Y_WITH_DOT_BELOW =  {'y','\u0323'};
    char[] CAPITAL_LETTER_Y_WITH_HOOK_ABOVE =  {'Y','\u0309'};
    char[] SMALL_LETTER_Y_WITH_HOOK_ABOVE =  {'y','\u0309'};
    char[] CAPITAL_LETTER_Y_WITH_TILDE =  {'Y','\u0303'};
    char[] SMALL_LETTER_Y_WITH_TILDE =  {'y','\u0303'};
    /**
     * A single-char array; the char that maps here is replaced by plain 'K' with no mark, so the
     * output length for that position is one, the same as the input.
     */
    char[] KELVIN_SIGN =  {'K'};
    /**
     * Holds the same chars as CAPITAL_LETTER_A_WITH_RING_ABOVE but is a separate array, so writing
     * into one does not change the other.
     */
    char[] ANGSTROM_SIGN =  {'A','\u030A'};

    /**
     * Convenience overload for strings; it returns a char array, never a String, and follows the
     * same rules as decompose(char[]).
     */
    public char[] decompose(String s) {
	// A null s throws NullPointerException here. toCharArray gives a fresh array, so when nothing
	// needs decomposing the array returned is that fresh copy, not tied to the caller's String.
	return decompose(s.toCharArray());
    }

    public char[] decompose(char[] charBuf) {

	int i;

	// Finds the first index whose char the switch knows; everything before it is known to map to
	// null, so the prefix can be copied without another lookup.
	for (i=0; i<charBuf.length; i++) {
	    if (decompose(charBuf[i]) != null) break;
	}

	// Reached when the loop ran to the end without a match, including for an empty array where i
	// is 0 and the loop body never runs.
	if (i == charBuf.length) {
	    // nothing to decompose
	    return charBuf;
	}

	// The range starts at a char known to decompose, so the protected method's null check on the
	// first char does not trigger on this path and newBuf is never null here.
	char[] newBuf = decompose(charBuf, i, charBuf.length);
	// Result length is the prefix length plus the expanded tail length; with i = 1 and a tail of
	// two chars it is 3.
	char[] returnBuf = new char[i + newBuf.length];
	// Copies the prefix only when there is one; when the first decomposable char is at index 0 the
	// whole result comes from newBuf.
	if (i > 0) {
	    System.arraycopy( charBuf, 0, returnBuf, 0, i );
	}
	// The expanded tail goes right after the prefix, at offset i, so the order of chars in the
	// input is kept.
	System.arraycopy( newBuf, 0, returnBuf, i, newBuf.length );
	return returnBuf;
    }

    /**
     * Expands charBuf from startOffset up to but not including endOffset into a new array sized
     * exactly to its content. It returns null if the char at startOffset has no entry, so callers
     * must either check for null or pass a start they already know decomposes. charBuf itself is
     * never written.
     */
    protected char[] decompose (char[] charBuf, int startOffset, int endOffset) {

	// Reads charBuf[startOffset] before anything else, so startOffset must be a valid index even
	// when the range would be empty.
	if (decompose(charBuf[startOffset]) == null) return null;

	// Three chars per input char is enough because the longest array in the table has three
	// entries. The size is computed as an int, so a range longer than Integer.MAX_VALUE / 3 chars
	// gives a negative size and the allocation throws.
	char[] newBuf = new char[(endOffset-startOffset)*3];
	int out = 0;
	char[] tBuf;

	// Each char in the range is looked up once; results are not looked up again, so a base char
	// that itself has an entry inside a returned array would not be expanded further.
	for (int in=startOffset; in<endOffset; in++) {
	    char c = charBuf[in];
	    tBuf = decompose(c);
	    // Chars with no entry, including surrogate halves and any char outside the switch, are
	    // copied one for one.
	    if (tBuf == null) {
		newBuf[out++] = c;
	    } else {
		System.arraycopy(tBuf,0,newBuf,out,tBuf.length);
		out += tBuf.length;
	    }
	}

	// Trims the work buffer to the out chars actually written, so the returned array has no unused
	// slots at the end.
	tBuf = new char[out];
	System.arraycopy(newBuf,0,tBuf,0,out);
	return tBuf;
    }

    /**
     * Maps one char to its decomposition array, or to null when the char has no entry. The
     * returned array is the instance field itself, not a copy, and a null result is what the other
     * two overloads use to tell decomposable chars apart.
     */
    public char[] decompose(char c) {

	// The char is compared with int case constants; each case returns at once, so no case falls
	// through to the next.
	switch (c) {

	    case 0x00c0:
		return CAPITAL_LETTER_A_WITH_GRAVE;
	    case 0x00c1:
		return CAPITAL_LETTER_A_WITH_ACUTE;
	    case 0x00c2:
		return CAPITAL_LETTER_A_WITH_CIRCUMFLEX;
	    case 0x00c3:
		return CAPITAL_LETTER_A_WITH_TILDE;
	    case 0x00c4:
		return CAPITAL_LETTER_A_WITH_DIAERESIS;
	    case 0x00c5:
		return CAPITAL_LETTER_A_WITH_RING_ABOVE;
	    // Values between the listed cases, such as 0x00c6 before this case, have no label and end
	    // at the final return null, so they pass through unchanged.
	    case 0x00c7:
		return CAPITAL_LETTER_C_WITH_CEDILLA;
	    case 0x00c8:
		return CAPITAL_LETTER_E_WITH_GRAVE;
	    case 0x00c9:
		return CAPITAL_LETTER_E_WITH_ACUTE;
	    case 0x00ca:
		return CAPITAL_LETTER_E_WITH_CIRCUMFLEX;
	    case 0x00cb:
		return CAPITAL_LETTER_E_WITH_DIAERESIS;
	    case 0x00cc:
		return CAPITAL_LETTER_I_WITH_GRAVE;
	    case 0x00cd:
		return CAPITAL_LETTER_I_WITH_ACUTE;
	    case 0x00ce:
		return CAPITAL_LETTER_I_WITH_CIRCUMFLEX;
	    case 0x00cf:
		return CAPITAL_LETTER_I_WITH_DIAERESIS;
	    // 0x00d0 and 0x00d7 through 0x00d8 have no case, so the next labels skip from 0x00cf to
	    // 0x00d1 and from 0x00d6 to 0x00d9.
	    case 0x00d1:
		return CAPITAL_LETTER_N_WITH_TILDE;
	    case 0x00d2:
		return CAPITAL_LETTER_O_WITH_GRAVE;
	    case 0x00d3:
		return CAPITAL_LETTER_O_WITH_ACUTE;
	    case 0x00d4:
		return CAPITAL_LETTER_O_WITH_CIRCUMFLEX;
	    case 0x00d5:
		return CAPITAL_LETTER_O_WITH_TILDE;
	    case 0x00d6:
		return CAPITAL_LETTER_O_WITH_DIAERESIS;
	    case 0x00d9:
		return CAPITAL_LETTER_U_WITH_GRAVE;
	    case 0x00da:
		return CAPITAL_LETTER_U_WITH_ACUTE;
	    case 0x00db:
		return CAPITAL_LETTER_U_WITH_CIRCUMFLEX;
	    case 0x00dc:
		return CAPITAL_LETTER_U_WITH_DIAERESIS;
	    case 0x00dd:
		return CAPITAL_LETTER_Y_WITH_ACUTE;
	    case 0x00e0:
		return SMALL_LETTER_A_WITH_GRAVE;
	    case 0x00e1:
		return SMALL_LETTER_A_WITH_ACUTE;
	    case 0x00e2:
		return SMALL_LETTER_A_WITH_CIRCUMFLEX;
	    case 0x00e3:
		return SMALL_LETTER_A_WITH_TILDE;
	    case 0x00e4:
		return SMALL_LETTER_A_WITH_DIAERESIS;
	    case 0x00e5:
		return SMALL_LETTER_A_WITH_RING_ABOVE;
	    case 0x00e7:
		return SMALL_LETTER_C_WITH_CEDILLA;
	    case 0x00e8:
		return SMALL_LETTER_E_WITH_GRAVE;
	    case 0x00e9:
		return SMALL_LETTER_E_WITH_ACUTE;
	    case 0x00ea:
		return SMALL_LETTER_E_WITH_CIRCUMFLEX;
	    case 0x00eb:
		return SMALL_LETTER_E_WITH_DIAERESIS;
	    case 0x00ec:
		return SMALL_LETTER_I_WITH_GRAVE;
	    case 0x00ed:
		return SMALL_LETTER_I_WITH_ACUTE;
	    case 0x00ee:
		return SMALL_LETTER_I_WITH_CIRCUMFLEX;
	    case 0x00ef:
		return SMALL_LETTER_I_WITH_DIAERESIS;
	    case 0x00f1:
		return SMALL_LETTER_N_WITH_TILDE;
	    case 0x00f2:
		return SMALL_LETTER_O_WITH_GRAVE;
	    case 0x00f3:
		return SMALL_LETTER_O_WITH_ACUTE;
	    case 0x00f4:
		return SMALL_LETTER_O_WITH_CIRCUMFLEX;
	    case 0x00f5:
		return SMALL_LETTER_O_WITH_TILDE;
	    case 0x00f6:
		return SMALL_LETTER_O_WITH_DIAERESIS;
	    case 0x00f9:
		return SMALL_LETTER_U_WITH_GRAVE;
	    case 0x00fa:
		return SMALL_LETTER_U_WITH_ACUTE;
	    case 0x00fb:
		return SMALL_LETTER_U_WITH_CIRCUMFLEX;
	    case 0x00fc:
		return SMALL_LETTER_U_WITH_DIAERESIS;
	    case 0x00fd:
		return SMALL_LETTER_Y_WITH_ACUTE;
	    // This is the only case in this run without a capital partner 0x20 below it; its capital
	    // form is matched much later at 0x0178.
	    case 0x00ff:
		return SMALL_LETTER_Y_WITH_DIAERESIS;
	    // From 0x0100 the labels alternate capital then small, each small value one above its
	    // capital, so for instance 0x0100 and 0x0101 differ only in the case of 'A'.
	    case 0x0100:
		return CAPITAL_LETTER_A_WITH_MACRON;
	    case 0x0101:
		return SMALL_LETTER_A_WITH_MACRON;
	    case 0x0102:
		return CAPITAL_LETTER_A_WITH_BREVE;
	    case 0x0103:
		return SMALL_LETTER_A_WITH_BREVE;
	    case 0x0104:
		return CAPITAL_LETTER_A_WITH_OGONEK;
	    case 0x0105:
		return SMALL_LETTER_A_WITH_OGONEK;
	    case 0x0106:
		return CAPITAL_LETTER_C_WITH_ACUTE;
	    case 0x0107:
		return SMALL_LETTER_C_WITH_ACUTE;
	    case 0x0108:
		return CAPITAL_LETTER_C_WITH_CIRCUMFLEX;
	    case 0x0109:
		return SMALL_LETTER_C_WITH_CIRCUMFLEX;
	    case 0x010a:
		return CAPITAL_LETTER_C_WITH_DOT_ABOVE;
	    case 0x010b:
		return SMALL_LETTER_C_WITH_DOT_ABOVE;
	    case 0x010c:
		return CAPITAL_LETTER_C_WITH_CARON;
	    case 0x010d:
		return SMALL_LETTER_C_WITH_CARON;
	    // 0x0110 and 0x0111 have no case, so the next label after 0x010f is 0x0112.
	    case 0x010e:
		return CAPITAL_LETTER_D_WITH_CARON;
	    case 0x010f:
		return SMALL_LETTER_D_WITH_CARON;
	    case 0x0112:
		return CAPITAL_LETTER_E_WITH_MACRON;
	    case 0x0113:
		return SMALL_LETTER_E_WITH_MACRON;
	    case 0x0114:
		return CAPITAL_LETTER_E_WITH_BREVE;
	    case 0x0115:
		return SMALL_LETTER_E_WITH_BREVE;
	    case 0x0116:
		return CAPITAL_LETTER_E_WITH_DOT_ABOVE;
	    case 0x0117:
		return SMALL_LETTER_E_WITH_DOT_ABOVE;
	    case 0x0118:
		return CAPITAL_LETTER_E_WITH_OGONEK;
	    case 0x0119:
		return SMALL_LETTER_E_WITH_OGONEK;
	    case 0x011a:
		return CAPITAL_LETTER_E_WITH_CARON;
	    case 0x011b:
		return SMALL_LETTER_E_WITH_CARON;
	    case 0x011c:
		return CAPITAL_LETTER_G_WITH_CIRCUMFLEX;
	    case 0x011d:
		return SMALL_LETTER_G_WITH_CIRCUMFLEX;
	    case 0x011e:
		return CAPITAL_LETTER_G_WITH_BREVE;
	    case 0x011f:
		return SMALL_LETTER_G_WITH_BREVE;
	    case 0x0120:
		return CAPITAL_LETTER_G_WITH_DOT_ABOVE;
	    case 0x0121:
		return SMALL_LETTER_G_WITH_DOT_ABOVE;
	    case 0x0122:
		return CAPITAL_LETTER_G_WITH_CEDILLA;
	    case 0x0123:
		return SMALL_LETTER_G_WITH_CEDILLA;
	    case 0x0124:
		return CAPITAL_LETTER_H_WITH_CIRCUMFLEX;
	    case 0x0125:
		return SMALL_LETTER_H_WITH_CIRCUMFLEX;
	    case 0x0128:
		return CAPITAL_LETTER_I_WITH_TILDE;
	    case 0x0129:
		return SMALL_LETTER_I_WITH_TILDE;
	    case 0x012a:
		return CAPITAL_LETTER_I_WITH_MACRON;
	    case 0x012b:
		return SMALL_LETTER_I_WITH_MACRON;
	    case 0x012c:
		return CAPITAL_LETTER_I_WITH_BREVE;
	    case 0x012d:
		return SMALL_LETTER_I_WITH_BREVE;
	    case 0x012e:
		return CAPITAL_LETTER_I_WITH_OGONEK;
	    case 0x012f:
		return SMALL_LETTER_I_WITH_OGONEK;
	    // 0x0130 has a case but 0x0131 through 0x0133 do not, so those values return null.
	    case 0x0130:
		return CAPITAL_LETTER_I_WITH_DOT_ABOVE;
	    case 0x0134:
		return CAPITAL_LETTER_J_WITH_CIRCUMFLEX;
	    case 0x0135:
		return SMALL_LETTER_J_WITH_CIRCUMFLEX;
	    case 0x0136:
		return CAPITAL_LETTER_K_WITH_CEDILLA;
	    case 0x0137:
		return SMALL_LETTER_K_WITH_CEDILLA;
	    case 0x0139:
		return CAPITAL_LETTER_L_WITH_ACUTE;
	    case 0x013a:
		return SMALL_LETTER_L_WITH_ACUTE;
	    case 0x013b:
		return CAPITAL_LETTER_L_WITH_CEDILLA;
	    case 0x013c:
		return SMALL_LETTER_L_WITH_CEDILLA;
	    case 0x013d:
		return CAPITAL_LETTER_L_WITH_CARON;
	    case 0x013e:
		return SMALL_LETTER_L_WITH_CARON;
	    case 0x0143:
		return CAPITAL_LETTER_N_WITH_ACUTE;
	    case 0x0144:
		return SMALL_LETTER_N_WITH_ACUTE;
	    case 0x0145:
		return CAPITAL_LETTER_N_WITH_CEDILLA;
	    // 0x0149 through 0x014b have no case; the labels jump from 0x0148 to 0x014c.
	    case 0x0146:
		return SMALL_LETTER_N_WITH_CEDILLA;
	    case 0x0147:
		return CAPITAL_LETTER_N_WITH_CARON;
	    case 0x0148:
		return SMALL_LETTER_N_WITH_CARON;
	    case 0x014c:
		return CAPITAL_LETTER_O_WITH_MACRON;
	    case 0x014d:
		return SMALL_LETTER_O_WITH_MACRON;
	    case 0x014e:
		return CAPITAL_LETTER_O_WITH_BREVE;
	    case 0x014f:
		return SMALL_LETTER_O_WITH_BREVE;
	    case 0x0150:
		return CAPITAL_LETTER_O_WITH_DOUBLE_ACUTE;
	    case 0x0151:
		return SMALL_LETTER_O_WITH_DOUBLE_ACUTE;
	    case 0x0154:
		return CAPITAL_LETTER_R_WITH_ACUTE;
	    case 0x0155:
		return SMALL_LETTER_R_WITH_ACUTE;
	    case 0x0156:
		return CAPITAL_LETTER_R_WITH_CEDILLA;
	    case 0x0157:
		return SMALL_LETTER_R_WITH_CEDILLA;
	    case 0x0158:
		return CAPITAL_LETTER_R_WITH_CARON;
	    case 0x0159:
		return SMALL_LETTER_R_WITH_CARON;
	    case 0x015a:
		return CAPITAL_LETTER_S_WITH_ACUTE;
	    case 0x015b:
		return SMALL_LETTER_S_WITH_ACUTE;
	    case 0x015c:
		return CAPITAL_LETTER_S_WITH_CIRCUMFLEX;
	    case 0x015d:
		return SMALL_LETTER_S_WITH_CIRCUMFLEX;
	    case 0x015e:
		return CAPITAL_LETTER_S_WITH_CEDILLA;
	    case 0x015f:
		return SMALL_LETTER_S_WITH_CEDILLA;
	    case 0x0160:
		return CAPITAL_LETTER_S_WITH_CARON;
	    case 0x0161:
		return SMALL_LETTER_S_WITH_CARON;
	    case 0x0162:
		return CAPITAL_LETTER_T_WITH_CEDILLA;
	    case 0x0163:
		return SMALL_LETTER_T_WITH_CEDILLA;
	    case 0x0164:
		return CAPITAL_LETTER_T_WITH_CARON;
	    case 0x0165:
		return SMALL_LETTER_T_WITH_CARON;
	    case 0x0168:
		return CAPITAL_LETTER_U_WITH_TILDE;
	    case 0x0169:
		return SMALL_LETTER_U_WITH_TILDE;
	    case 0x016a:
		return CAPITAL_LETTER_U_WITH_MACRON;
	    case 0x016b:
		return SMALL_LETTER_U_WITH_MACRON;
	    case 0x016c:
		return CAPITAL_LETTER_U_WITH_BREVE;
	    case 0x016d:
		return SMALL_LETTER_U_WITH_BREVE;
	    case 0x016e:
		return CAPITAL_LETTER_U_WITH_RING_ABOVE;
	    case 0x016f:
		return SMALL_LETTER_U_WITH_RING_ABOVE;
	    case 0x0170:
		return CAPITAL_LETTER_U_WITH_DOUBLE_ACUTE;
	    case 0x0171:
		return SMALL_LETTER_U_WITH_DOUBLE_ACUTE;
	    case 0x0172:
		return CAPITAL_LETTER_U_WITH_OGONEK;
	    case 0x0173:
		return SMALL_LETTER_U_WITH_OGONEK;
	    case 0x0174:
		return CAPITAL_LETTER_W_WITH_CIRCUMFLEX;
	    case 0x0175:
		return SMALL_LETTER_W_WITH_CIRCUMFLEX;
	    case 0x0176:
		return CAPITAL_LETTER_Y_WITH_CIRCUMFLEX;
	    case 0x0177:
		return SMALL_LETTER_Y_WITH_CIRCUMFLEX;
	    // 0x0178 breaks the capital/small alternation: it is a capital with its small partner at
	    // 0x00ff, and the Z pairs that follow start one value later at 0x0179.
	    case 0x0178:
		return CAPITAL_LETTER_Y_WITH_DIAERESIS;
	    case 0x0179:
		return CAPITAL_LETTER_Z_WITH_ACUTE;
	    case 0x017a:
		return SMALL_LETTER_Z_WITH_ACUTE;
	    case 0x017b:
		return CAPITAL_LETTER_Z_WITH_DOT_ABOVE;
	    case 0x017c:
		return SMALL_LETTER_Z_WITH_DOT_ABOVE;
	    case 0x017d:
		return CAPITAL_LETTER_Z_WITH_CARON;
	    case 0x017e:
		return SMALL_LETTER_Z_WITH_CARON;
	    // Labels jump from 0x017e to 0x01cd, so every char value in between returns null.
	    case 0x01cd:
		return CAPITAL_LETTER_A_WITH_CARON;
	    case 0x01ce:
		return SMALL_LETTER_A_WITH_CARON;
	    case 0x01cf:
		return CAPITAL_LETTER_I_WITH_CARON;
	    case 0x01d0:
		return SMALL_LETTER_I_WITH_CARON;
	    case 0x01d1:
		return CAPITAL_LETTER_O_WITH_CARON;
	    case 0x01d2:
		return SMALL_LETTER_O_WITH_CARON;
	    case 0x01d3:
		return CAPITAL_LETTER_U_WITH_CARON;
	    case 0x01d4:
		return SMALL_LETTER_U_WITH_CARON;
	    case 0x01d5:
		return CAPITAL_LETTER_U_WITH_DIAERESIS_AND_MACRON;
	    case 0x01d6:
		return SMALL_LETTER_U_WITH_DIAERESIS_AND_MACRON;
	    case 0x01d7:
		return CAPITAL_LETTER_U_WITH_DIAERESIS_AND_ACUTE;
	    case 0x01d8:
		return SMALL_LETTER_U_WITH_DIAERESIS_AND_ACUTE;
	    case 0x01d9:
		return CAPITAL_LETTER_U_WITH_DIAERESIS_AND_CARON;
	    case 0x01da:
		return SMALL_LETTER_U_WITH_DIAERESIS_AND_CARON;
	    case 0x01db:
		return CAPITAL_LETTER_U_WITH_DIAERESIS_AND_GRAVE;
	    case 0x01dc:
		return SMALL_LETTER_U_WITH_DIAERESIS_AND_GRAVE;
	    case 0x01de:
		return CAPITAL_LETTER_A_WITH_DIAERESIS_AND_MACRON;
	    case 0x01df:
		return SMALL_LETTER_A_WITH_DIAERESIS_AND_MACRON;
	    case 0x01e0:
		return CAPITAL_LETTER_A_WITH_DOT_ABOVE_AND_MACRON;
	    case 0x01e1:
		return SMALL_LETTER_A_WITH_DOT_ABOVE_AND_MACRON;
	    case 0x01e2:
		return CAPITAL_LETTER_AE_WITH_MACRON;
	    case 0x01e3:
		return SMALL_LETTER_AE_WITH_MACRON;
	    case 0x01e6:
		return CAPITAL_LETTER_G_WITH_CARON;
	    case 0x01e7:
		return SMALL_LETTER_G_WITH_CARON;
	    case 0x01e8:
		return CAPITAL_LETTER_K_WITH_CARON;
	    case 0x01e9:
		return SMALL_LETTER_K_WITH_CARON;
	    case 0x01ea:
		return CAPITAL_LETTER_O_WITH_OGONEK;
	    case 0x01eb:
		return SMALL_LETTER_O_WITH_OGONEK;
	    case 0x01ec:
		return CAPITAL_LETTER_O_WITH_OGONEK_AND_MACRON;
	    case 0x01ed:
		return SMALL_LETTER_O_WITH_OGONEK_AND_MACRON;
	    // A small form with no capital case next to it; 0x01ef and 0x01f1 through 0x01f3 have no
	    // labels.
	    case 0x01f0:
		return SMALL_LETTER_J_WITH_CARON;
	    case 0x01f4:
		return CAPITAL_LETTER_G_WITH_ACUTE;
	    case 0x01f5:
		return SMALL_LETTER_G_WITH_ACUTE;
	    case 0x01f8:
		return CAPITAL_LETTER_N_WITH_GRAVE;
	    case 0x01f9:
		return SMALL_LETTER_N_WITH_GRAVE;
	    case 0x01fa:
		return CAPITAL_LETTER_A_WITH_RING_ABOVE_AND_ACUTE;
	    case 0x01fb:
		return SMALL_LETTER_A_WITH_RING_ABOVE_AND_ACUTE;
	    case 0x01fc:
		return CAPITAL_LETTER_AE_WITH_ACUTE;
	    case 0x01fd:
		return SMALL_LETTER_AE_WITH_ACUTE;
	    case 0x01fe:
		return CAPITAL_LETTER_O_WITH_STROKE_AND_ACUTE;
	    case 0x01ff:
		return SMALL_LETTER_O_WITH_STROKE_AND_ACUTE;
	    case 0x0218:
		return CAPITAL_LETTER_S_WITH_COMMA_BELOW;
	    case 0x0219:
		return SMALL_LETTER_S_WITH_COMMA_BELOW;
	    case 0x021a:
		return CAPITAL_LETTER_T_WITH_COMMA_BELOW;
	    case 0x021b:
		return SMALL_LETTER_T_WITH_COMMA_BELOW;
	    case 0x021e:
		return CAPITAL_LETTER_H_WITH_CARON;
	    case 0x021f:
		return SMALL_LETTER_H_WITH_CARON;
	    case 0x0226:
		return CAPITAL_LETTER_A_WITH_DOT_ABOVE;
	    case 0x0227:
		return SMALL_LETTER_A_WITH_DOT_ABOVE;
	    case 0x0228:
		return CAPITAL_LETTER_E_WITH_CEDILLA;
	    case 0x0229:
		return SMALL_LETTER_E_WITH_CEDILLA;
	    case 0x022a:
		return CAPITAL_LETTER_O_WITH_DIAERESIS_AND_MACRON;
	    case 0x022b:
		return SMALL_LETTER_O_WITH_DIAERESIS_AND_MACRON;
	    case 0x022c:
		return CAPITAL_LETTER_O_WITH_TILDE_AND_MACRON;
	    case 0x022d:
		return SMALL_LETTER_O_WITH_TILDE_AND_MACRON;
	    case 0x022e:
		return CAPITAL_LETTER_O_WITH_DOT_ABOVE;
	    case 0x022f:
		return SMALL_LETTER_O_WITH_DOT_ABOVE;
	    case 0x0230:
		return CAPITAL_LETTER_O_WITH_DOT_ABOVE_AND_MACRON;
	    case 0x0231:
		return SMALL_LETTER_O_WITH_DOT_ABOVE_AND_MACRON;
	    case 0x0232:
		return CAPITAL_LETTER_Y_WITH_MACRON;
	    case 0x0233:
		return SMALL_LETTER_Y_WITH_MACRON;
	    // Labels jump from 0x0233 to 0x1e00, so char values in that gap return null.
	    case 0x1e00:
		return CAPITAL_LETTER_A_WITH_RING_BELOW;
	    case 0x1e01:
		return SMALL_LETTER_A_WITH_RING_BELOW;
	    case 0x1e02:
		return CAPITAL_LETTER_B_WITH_DOT_ABOVE;
	    case 0x1e03:
		return SMALL_LETTER_B_WITH_DOT_ABOVE;
	    case 0x1e04:
		return CAPITAL_LETTER_B_WITH_DOT_BELOW;
	    case 0x1e05:
		return SMALL_LETTER_B_WITH_DOT_BELOW;
	    // 0x1e06 and 0x1e07 have no case; the labels go from 0x1e05 to 0x1e08.
	    case 0x1e08:
		return CAPITAL_LETTER_C_WITH_CEDILLA_AND_ACUTE;
	    case 0x1e09:
		return SMALL_LETTER_C_WITH_CEDILLA_AND_ACUTE;
	    case 0x1e0a:
		return CAPITAL_LETTER_D_WITH_DOT_ABOVE;
	    case 0x1e0b:
		return SMALL_LETTER_D_WITH_DOT_ABOVE;
	    case 0x1e0c:
		return CAPITAL_LETTER_D_WITH_DOT_BELOW;
	    case 0x1e0d:
		return SMALL_LETTER_D_WITH_DOT_BELOW;
	    case 0x1e10:
		return CAPITAL_LETTER_D_WITH_CEDILLA;
	    case 0x1e11:
		return SMALL_LETTER_D_WITH_CEDILLA;
	    case 0x1e14:
		return CAPITAL_LETTER_E_WITH_MACRON_AND_GRAVE;
	    case 0x1e15:
		return SMALL_LETTER_E_WITH_MACRON_AND_GRAVE;
	    case 0x1e16:
		return CAPITAL_LETTER_E_WITH_MACRON_AND_ACUTE;
	    case 0x1e17:
		return SMALL_LETTER_E_WITH_MACRON_AND_ACUTE;
	    case 0x1e1c:
		return CAPITAL_LETTER_E_WITH_CEDILLA_AND_BREVE;
	    case 0x1e1d:
		return SMALL_LETTER_E_WITH_CEDILLA_AND_BREVE;
	    case 0x1e1e:
		return CAPITAL_LETTER_F_WITH_DOT_ABOVE;
	    case 0x1e1f:
		return SMALL_LETTER_F_WITH_DOT_ABOVE;
	    case 0x1e20:
		return CAPITAL_LETTER_G_WITH_MACRON;
	    case 0x1e21:
		return SMALL_LETTER_G_WITH_MACRON;
	    case 0x1e22:
		return CAPITAL_LETTER_H_WITH_DOT_ABOVE;
	    case 0x1e23:
		return SMALL_LETTER_H_WITH_DOT_ABOVE;
	    case 0x1e24:
		return CAPITAL_LETTER_H_WITH_DOT_BELOW;
	    case 0x1e25:
		return SMALL_LETTER_H_WITH_DOT_BELOW;
	    case 0x1e26:
		return CAPITAL_LETTER_H_WITH_DIAERESIS;
	    case 0x1e27:
		return SMALL_LETTER_H_WITH_DIAERESIS;
	    case 0x1e28:
		return CAPITAL_LETTER_H_WITH_CEDILLA;
	    case 0x1e29:
		return SMALL_LETTER_H_WITH_CEDILLA;
	    case 0x1e2a:
		return CAPITAL_LETTER_H_WITH_BREVE_BELOW;
	    case 0x1e2b:
		return SMALL_LETTER_H_WITH_BREVE_BELOW;
	    case 0x1e2e:
		return CAPITAL_LETTER_I_WITH_DIAERESIS_AND_ACUTE;
	    case 0x1e2f:
		return SMALL_LETTER_I_WITH_DIAERESIS_AND_ACUTE;
	    case 0x1e30:
		return CAPITAL_LETTER_K_WITH_ACUTE;
	    case 0x1e31:
		return SMALL_LETTER_K_WITH_ACUTE;
	    case 0x1e32:
		return CAPITAL_LETTER_K_WITH_DOT_BELOW;
	    case 0x1e33:
		return SMALL_LETTER_K_WITH_DOT_BELOW;
	    case 0x1e36:
		return CAPITAL_LETTER_L_WITH_DOT_BELOW;
	    case 0x1e37:
		return SMALL_LETTER_L_WITH_DOT_BELOW;
	    case 0x1e38:
		return CAPITAL_LETTER_L_WITH_DOT_BELOW_AND_MACRON;
	    case 0x1e39:
		return SMALL_LETTER_L_WITH_DOT_BELOW_AND_MACRON;
	    case 0x1e3e:
		return CAPITAL_LETTER_M_WITH_ACUTE;
	    case 0x1e3f:
		return SMALL_LETTER_M_WITH_ACUTE;
	    case 0x1e40:
		return CAPITAL_LETTER_M_WITH_DOT_ABOVE;
	    case 0x1e41:
		return SMALL_LETTER_M_WITH_DOT_ABOVE;
	    case 0x1e42:
		return CAPITAL_LETTER_M_WITH_DOT_BELOW;
	    case 0x1e43:
		return SMALL_LETTER_M_WITH_DOT_BELOW;
	    case 0x1e44:
		return CAPITAL_LETTER_N_WITH_DOT_ABOVE;
	    case 0x1e45:
		return SMALL_LETTER_N_WITH_DOT_ABOVE;
	    case 0x1e46:
		return CAPITAL_LETTER_N_WITH_DOT_BELOW;
	    case 0x1e47:
		return SMALL_LETTER_N_WITH_DOT_BELOW;
	    case 0x1e4c:
		return CAPITAL_LETTER_O_WITH_TILDE_AND_ACUTE;
	    case 0x1e4d:
		return SMALL_LETTER_O_WITH_TILDE_AND_ACUTE;
	    case 0x1e4e:
		return CAPITAL_LETTER_O_WITH_TILDE_AND_DIAERESIS;
	    case 0x1e4f:
		return SMALL_LETTER_O_WITH_TILDE_AND_DIAERESIS;
	    case 0x1e50:
		return CAPITAL_LETTER_O_WITH_MACRON_AND_GRAVE;
	    case 0x1e51:
		return SMALL_LETTER_O_WITH_MACRON_AND_GRAVE;
	    case 0x1e52:
		return CAPITAL_LETTER_O_WITH_MACRON_AND_ACUTE;
	    case 0x1e53:
		return SMALL_LETTER_O_WITH_MACRON_AND_ACUTE;
	    case 0x1e54:
		return CAPITAL_LETTER_P_WITH_ACUTE;
	    case 0x1e55:
		return SMALL_LETTER_P_WITH_ACUTE;
	    case 0x1e56:
		return CAPITAL_LETTER_P_WITH_DOT_ABOVE;
	    case 0x1e57:
		return SMALL_LETTER_P_WITH_DOT_ABOVE;
	    case 0x1e58:
		return CAPITAL_LETTER_R_WITH_DOT_ABOVE;
	    case 0x1e59:
		return SMALL_LETTER_R_WITH_DOT_ABOVE;
	    case 0x1e5a:
		return CAPITAL_LETTER_R_WITH_DOT_BELOW;
	    case 0x1e5b:
		return SMALL_LETTER_R_WITH_DOT_BELOW;
	    case 0x1e5c:
		return CAPITAL_LETTER_R_WITH_DOT_BELOW_AND_MACRON;
	    case 0x1e5d:
		return SMALL_LETTER_R_WITH_DOT_BELOW_AND_MACRON;
	    case 0x1e60:
		return CAPITAL_LETTER_S_WITH_DOT_ABOVE;
	    case 0x1e61:
		return SMALL_LETTER_S_WITH_DOT_ABOVE;
	    case 0x1e62:
		return CAPITAL_LETTER_S_WITH_DOT_BELOW;
	    case 0x1e63:
		return SMALL_LETTER_S_WITH_DOT_BELOW;
	    // Each of these six cases returns a base S or s with two marks, three chars in all.
	    case 0x1e64:
		return CAPITAL_LETTER_S_WITH_ACUTE_AND_DOT_ABOVE;
	    case 0x1e65:
		return SMALL_LETTER_S_WITH_ACUTE_AND_DOT_ABOVE;
	    case 0x1e66:
		return CAPITAL_LETTER_S_WITH_CARON_AND_DOT_ABOVE;
	    case 0x1e67:
		return SMALL_LETTER_S_WITH_CARON_AND_DOT_ABOVE;
	    case 0x1e68:
		return CAPITAL_LETTER_S_WITH_DOT_BELOW_AND_DOT_ABOVE;
	    case 0x1e69:
		return SMALL_LETTER_S_WITH_DOT_BELOW_AND_DOT_ABOVE;
	    case 0x1e6a:
		return CAPITAL_LETTER_T_WITH_DOT_ABOVE;
	    case 0x1e6b:
		return SMALL_LETTER_T_WITH_DOT_ABOVE;
	    case 0x1e6c:
		return CAPITAL_LETTER_T_WITH_DOT_BELOW;
	    case 0x1e6d:
		return SMALL_LETTER_T_WITH_DOT_BELOW;
	    case 0x1e72:
		return CAPITAL_LETTER_U_WITH_DIAERESIS_BELOW;
	    case 0x1e73:
		return SMALL_LETTER_U_WITH_DIAERESIS_BELOW;
	    case 0x1e78:
		return CAPITAL_LETTER_U_WITH_TILDE_AND_ACUTE;
	    case 0x1e79:
		return SMALL_LETTER_U_WITH_TILDE_AND_ACUTE;
	    case 0x1e7a:
		return CAPITAL_LETTER_U_WITH_MACRON_AND_DIAERESIS;
	    case 0x1e7b:
		return SMALL_LETTER_U_WITH_MACRON_AND_DIAERESIS;
	    case 0x1e7c:
		return CAPITAL_LETTER_V_WITH_TILDE;
	    case 0x1e7d:
		return SMALL_LETTER_V_WITH_TILDE;
	    case 0x1e7e:
		return CAPITAL_LETTER_V_WITH_DOT_BELOW;
	    case 0x1e7f:
		return SMALL_LETTER_V_WITH_DOT_BELOW;
	    case 0x1e80:
		return CAPITAL_LETTER_W_WITH_GRAVE;
	    case 0x1e81:
		return SMALL_LETTER_W_WITH_GRAVE;
	    case 0x1e82:
		return CAPITAL_LETTER_W_WITH_ACUTE;
	    case 0x1e83:
		return SMALL_LETTER_W_WITH_ACUTE;
	    case 0x1e84:
		return CAPITAL_LETTER_W_WITH_DIAERESIS;
	    case 0x1e85:
		return SMALL_LETTER_W_WITH_DIAERESIS;
	    case 0x1e86:
		return CAPITAL_LETTER_W_WITH_DOT_ABOVE;
	    case 0x1e87:
		return SMALL_LETTER_W_WITH_DOT_ABOVE;
	    case 0x1e88:
		return CAPITAL_LETTER_W_WITH_DOT_BELOW;
	    case 0x1e89:
		return SMALL_LETTER_W_WITH_DOT_BELOW;
	    case 0x1e8a:
		return CAPITAL_LETTER_X_WITH_DOT_ABOVE;
	    case 0x1e8b:
		return SMALL_LETTER_X_WITH_DOT_ABOVE;
	    case 0x1e8c:
		return CAPITAL_LETTER_X_WITH_DIAERESIS;
	    case 0x1e8d:
		return SMALL_LETTER_X_WITH_DIAERESIS;
	    case 0x1e8e:
		return CAPITAL_LETTER_Y_WITH_DOT_ABOVE;
	    case 0x1e8f:
		return SMALL_LETTER_Y_WITH_DOT_ABOVE;
	    case 0x1e90:
		return CAPITAL_LETTER_Z_WITH_CIRCUMFLEX;
	    case 0x1e91:
		return SMALL_LETTER_Z_WITH_CIRCUMFLEX;
	    case 0x1e92:
		return CAPITAL_LETTER_Z_WITH_DOT_BELOW;
	    case 0x1e93:
		return SMALL_LETTER_Z_WITH_DOT_BELOW;
	    // Three small-only cases; 0x1e94 through 0x1e96 and 0x1e9a through 0x1e9f have no labels.
	    case 0x1e97:
		return SMALL_LETTER_T_WITH_DIAERESIS;
	    case 0x1e98:
		return SMALL_LETTER_W_WITH_RING_ABOVE;
	    case 0x1e99:
		return SMALL_LETTER_Y_WITH_RING_ABOVE;
	    // From 0x1ea0 on the cases again alternate capital then small in steps of one.
	    case 0x1ea0:
		return CAPITAL_LETTER_A_WITH_DOT_BELOW;
	    case 0x1ea1:
		return SMALL_LETTER_A_WITH_DOT_BELOW;
	    case 0x1ea2:
		return CAPITAL_LETTER_A_WITH_HOOK_ABOVE;
	    case 0x1ea3:
		return SMALL_LETTER_A_WITH_HOOK_ABOVE;
	    case 0x1ea4:
		return CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_ACUTE;
	    case 0x1ea5:
		return SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_ACUTE;
	    case 0x1ea6:
		return CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_GRAVE;
	    case 0x1ea7:
		return SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_GRAVE;
	    case 0x1ea8:
		return CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_HOOK_ABOVE;
	    case 0x1ea9:
		return SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_HOOK_ABOVE;
	    case 0x1eaa:
		return CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_TILDE;
	    case 0x1eab:
		return SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_TILDE;
	    case 0x1eac:
		return CAPITAL_LETTER_A_WITH_CIRCUMFLEX_AND_DOT_BELOW;
	    case 0x1ead:
		return SMALL_LETTER_A_WITH_CIRCUMFLEX_AND_DOT_BELOW;
	    case 0x1eae:
		return CAPITAL_LETTER_A_WITH_BREVE_AND_ACUTE;
	    case 0x1eaf:
		return SMALL_LETTER_A_WITH_BREVE_AND_ACUTE;
	    case 0x1eb0:
		return CAPITAL_LETTER_A_WITH_BREVE_AND_GRAVE;
	    case 0x1eb1:
		return SMALL_LETTER_A_WITH_BREVE_AND_GRAVE;
	    case 0x1eb2:
		return CAPITAL_LETTER_A_WITH_BREVE_AND_HOOK_ABOVE;
	    case 0x1eb3:
		return SMALL_LETTER_A_WITH_BREVE_AND_HOOK_ABOVE;
	    case 0x1eb4:
		return CAPITAL_LETTER_A_WITH_BREVE_AND_TILDE;
	    case 0x1eb5:
		return SMALL_LETTER_A_WITH_BREVE_AND_TILDE;
	    case 0x1eb6:
		return CAPITAL_LETTER_A_WITH_BREVE_AND_DOT_BELOW;
	    case 0x1eb7:
		return SMALL_LETTER_A_WITH_BREVE_AND_DOT_BELOW;
	    case 0x1eb8:
		return CAPITAL_LETTER_E_WITH_DOT_BELOW;
	    case 0x1eb9:
		return SMALL_LETTER_E_WITH_DOT_BELOW;
	    case 0x1eba:
		return CAPITAL_LETTER_E_WITH_HOOK_ABOVE;
	    case 0x1ebb:
		return SMALL_LETTER_E_WITH_HOOK_ABOVE;
	    case 0x1ebc:
		return CAPITAL_LETTER_E_WITH_TILDE;
	    case 0x1ebd:
		return SMALL_LETTER_E_WITH_TILDE;
	    case 0x1ebe:
		return CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_ACUTE;
	    case 0x1ebf:
		return SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_ACUTE;
	    case 0x1ec0:
		return CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_GRAVE;
	    case 0x1ec1:
		return SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_GRAVE;
	    case 0x1ec2:
		return CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_HOOK_ABOVE;
	    case 0x1ec3:
		return SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_HOOK_ABOVE;
	    case 0x1ec4:
		return CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_TILDE;
	    case 0x1ec5:
		return SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_TILDE;
	    case 0x1ec6:
		return CAPITAL_LETTER_E_WITH_CIRCUMFLEX_AND_DOT_BELOW;
	    case 0x1ec7:
		return SMALL_LETTER_E_WITH_CIRCUMFLEX_AND_DOT_BELOW;
	    case 0x1ec8:
		return CAPITAL_LETTER_I_WITH_HOOK_ABOVE;
	    case 0x1ec9:
		return SMALL_LETTER_I_WITH_HOOK_ABOVE;
	    case 0x1eca:
		return CAPITAL_LETTER_I_WITH_DOT_BELOW;
	    case 0x1ecb:
		return SMALL_LETTER_I_WITH_DOT_BELOW;
	    case 0x1ecc:
		return CAPITAL_LETTER_O_WITH_DOT_BELOW;
	    case 0x1ecd:
		return SMALL_LETTER_O_WITH_DOT_BELOW;
	    case 0x1ece:
		return CAPITAL_LETTER_O_WITH_HOOK_ABOVE;
	    case 0x1ecf:
		return SMALL_LETTER_O_WITH_HOOK_ABOVE;
	    case 0x1ed0:
		return CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_ACUTE;
	    case 0x1ed1:
		return SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_ACUTE;
	    case 0x1ed2:
		return CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_GRAVE;
	    case 0x1ed3:
		return SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_GRAVE;
	    case 0x1ed4:
		return CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_HOOK_ABOVE;
	    case 0x1ed5:
		return SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_HOOK_ABOVE;
	    case 0x1ed6:
		return CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_TILDE;
	    case 0x1ed7:
		return SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_TILDE;
	    case 0x1ed8:
		return CAPITAL_LETTER_O_WITH_CIRCUMFLEX_AND_DOT_BELOW;
	    case 0x1ed9:
		return SMALL_LETTER_O_WITH_CIRCUMFLEX_AND_DOT_BELOW;
	    case 0x1eda:
		return CAPITAL_LETTER_O_WITH_HORN_AND_ACUTE;
	    case 0x1edb:
		return SMALL_LETTER_O_WITH_HORN_AND_ACUTE;
	    case 0x1edc:
		return CAPITAL_LETTER_O_WITH_HORN_AND_GRAVE;
	    case 0x1edd:
		return SMALL_LETTER_O_WITH_HORN_AND_GRAVE;
	    case 0x1ede:
		return CAPITAL_LETTER_O_WITH_HORN_AND_HOOK_ABOVE;
	    case 0x1edf:
		return SMALL_LETTER_O_WITH_HORN_AND_HOOK_ABOVE;
	    case 0x1ee0:
		return CAPITAL_LETTER_O_WITH_HORN_AND_TILDE;
	    case 0x1ee1:
		return SMALL_LETTER_O_WITH_HORN_AND_TILDE;
	    case 0x1ee2:
		return CAPITAL_LETTER_O_WITH_HORN_AND_DOT_BELOW;
	    case 0x1ee3:
		return SMALL_LETTER_O_WITH_HORN_AND_DOT_BELOW;
	    case 0x1ee4:
		return CAPITAL_LETTER_U_WITH_DOT_BELOW;
	    case 0x1ee5:
		return SMALL_LETTER_U_WITH_DOT_BELOW;
	    case 0x1ee6:
		return CAPITAL_LETTER_U_WITH_HOOK_ABOVE;
	    case 0x1ee7:
		return SMALL_LETTER_U_WITH_HOOK_ABOVE;
	    case 0x1ee8:
		return CAPITAL_LETTER_U_WITH_HORN_AND_ACUTE;
	    case 0x1ee9:
		return SMALL_LETTER_U_WITH_HORN_AND_ACUTE;
	    case 0x1eea:
		return CAPITAL_LETTER_U_WITH_HORN_AND_GRAVE;
	    case 0x1eeb:
		return SMALL_LETTER_U_WITH_HORN_AND_GRAVE;
	    case 0x1eec:
		return CAPITAL_LETTER_U_WITH_HORN_AND_HOOK_ABOVE;
	    case 0x1eed:
		return SMALL_LETTER_U_WITH_HORN_AND_HOOK_ABOVE;
	    case 0x1eee:
		return CAPITAL_LETTER_U_WITH_HORN_AND_TILDE;
	    case 0x1eef:
		return SMALL_LETTER_U_WITH_HORN_AND_TILDE;
	    case 0x1ef0:
		return CAPITAL_LETTER_U_WITH_HORN_AND_DOT_BELOW;
	    case 0x1ef1:
		return SMALL_LETTER_U_WITH_HORN_AND_DOT_BELOW;
	    case 0x1ef2:
		return CAPITAL_LETTER_Y_WITH_GRAVE;
	    case 0x1ef3:
		return SMALL_LETTER_Y_WITH_GRAVE;
	    case 0x1ef4:
		return CAPITAL_LETTER_Y_WITH_DOT_BELOW;
	    case 0x1ef5:
		return SMALL_LETTER_Y_WITH_DOT_BELOW;
	    case 0x1ef6:
		return CAPITAL_LETTER_Y_WITH_HOOK_ABOVE;
	    case 0x1ef7:
		return SMALL_LETTER_Y_WITH_HOOK_ABOVE;
	    case 0x1ef8:
		return CAPITAL_LETTER_Y_WITH_TILDE;
	    case 0x1ef9:
		return SMALL_LETTER_Y_WITH_TILDE;
	    case 0x212a:
		return KELVIN_SIGN;
	    case 0x212b:
		return ANGSTROM_SIGN;
        }

	// Every char value without a case lands here; null means "leave this char as it is", and both
	// array methods depend on that to decide between copying a char and expanding it.
	return null;

    }
}
