/*
 * Declares one-bit masks that classify catalog nodes, the display names of node kinds, and the
 * flag accessors nodes implement. Each mask is a distinct power of two.
 */
package com.dravilix.ttools.catalog;

public interface CadFlags {

  public static final int FLAG_DRAWING = 1;
  public static final int FLAG_ASSEMBLY = 1 << 1;
  public static final int FLAG_PART = 1 << 2;
  public static final int FLAG_8 = 1 << 3;
  public static final int FLAG_16 = 1 << 4;
  public static final int FLAG_32 = 1 << 5;

  public static final String DRAWING_NAME = "Чертеж";
  public static final String ASSEMBLY_NAME = "Сборка";
  public static final String PART_NAME = "Деталь";
  public static final String MASTER_NAME = "Мастер";
  public static final String BLANK_NAME = "Бланк";
  public static final String COMPONENT_NAME = "Компонент";
  public static final String EXECUTION_NAME = "Исполнение";

  /**
   * Bits continue after bit 5, so these combine with the masks above without overlap.
   */
  public static final int FLAG_HAS_CHILDREN = 1 << 6;
  public static final int FLAG_INSTANCE = 1 << 7;
  public static final int FLAG_256 = 1 << 8;

  public int getFlags();

  public boolean hasFlag(int flag);

  public void setFlags(int flags);

  public int addFlag(int flag);

  public int removeFlag(int flag);

}
