/*
 * Holder of one Options value, built through Builder; DEFAULT is built with no config set, so its
 * getConfig() returns null.
 */
package unnamed;

public final class Settings {

  public static final Settings DEFAULT = builder().build();

  public final Options config;

  public Settings(Options config) {
    this.config = config;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The getter is marked as proto field tag 1.
   */
  @ProtoField(tag = 1)
  public Options getConfig() {
    return this.config;
  }

  public static final class Builder {

    public Options config = null;

    public Builder setConfig(Options config) {
      this.config = config;
      return this;
    }

    public Settings build() {
      return new Settings(config);
    }
  }
}
