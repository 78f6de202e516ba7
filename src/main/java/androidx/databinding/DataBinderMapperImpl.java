package androidx.databinding;

/**
 * The mapper DataBindingUtil loads at run time. It merges the app's own mapper, which in turn
 * brings in the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zoho.riq.DataBinderMapperImpl());
  }
}
