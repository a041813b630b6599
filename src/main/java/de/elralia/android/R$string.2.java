package de.elralia.android;

// Integer IDs for the third-party library metadata strings, from androidx lifecycle through
// androidx startup.
public final class R$string {
	  /**
	   * Each value packs three fields as 0xPPTTEEEE: package 0x7f, type 0x14 and a 16-bit entry
	   * index. Here 0x7f140731 has entry 0x0731, which is 1841. The last value, 0x7f14082c, has
	   * entry 2092, so the fields in this class cover 252 consecutive entries with no gaps between
	   * them.
	   */
	  public static final int library_androidx_lifecycle__lifecycle_service_libraryName=0x7f140731;
	  /**
	   * These are compile-time constants, so javac copies the literal value into every class that
	   * reads them rather than reading the field at run time. A class compiled against an older
	   * set of values keeps those old numbers until that class is itself recompiled.
	   */
	  public static final int library_androidx_lifecycle__lifecycle_service_libraryVersion=0x7f140732;
	  public static final int library_androidx_lifecycle__lifecycle_service_libraryWebsite=0x7f140733;
	  public static final int library_androidx_lifecycle__lifecycle_service_licenseId=0x7f140734;
	  public static final int library_androidx_lifecycle__lifecycle_service_licenseIds=0x7f140735;
	  public static final int library_androidx_lifecycle__lifecycle_service_owner=0x7f140736;
	  public static final int library_androidx_lifecycle__lifecycle_service_repositoryLink=0x7f140737;
	  /**
	   * IDs follow plain lexical order of the whole name, not a grouping by artifact.
	   * "lifecycle_viewmodel_author" sorts before "lifecycle_viewmodel_compose_author" because
	   * "author" < "compose". As a result the compose block (0x7f140739 to 0x7f140743) and the ktx
	   * block (0x7f140745 to 0x7f14074f) sit inside the base viewmodel block. The base block's own
	   * fields resume at 0x7f140744 and again at 0x7f140750.
	   */
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_author=0x7f140738;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_author=0x7f140739;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_isOpenSource=0x7f14073a;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryArtifactId=0x7f14073b;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryDescription=0x7f14073c;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryName=0x7f14073d;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryVersion=0x7f14073e;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_libraryWebsite=0x7f14073f;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_licenseId=0x7f140740;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_licenseIds=0x7f140741;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_owner=0x7f140742;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_compose_repositoryLink=0x7f140743;
	  /**
	   * isOpenSource has the same type byte, 0x14, as every other entry here, so it is a string
	   * resource. Reading it gives text, not a boolean, and any check on it has to compare or
	   * parse that text.
	   */
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_isOpenSource=0x7f140744;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_author=0x7f140745;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_isOpenSource=0x7f140746;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryArtifactId=0x7f140747;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryDescription=0x7f140748;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryName=0x7f140749;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryVersion=0x7f14074a;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_libraryWebsite=0x7f14074b;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_licenseId=0x7f14074c;
	  /**
	   * licenseId and licenseIds are separate entries one ID apart, 0x7f14074c and 0x7f14074d
	   * here. A one-letter slip in the name still compiles and silently reads the neighbouring
	   * string.
	   */
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_licenseIds=0x7f14074d;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_owner=0x7f14074e;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_ktx_repositoryLink=0x7f14074f;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryArtifactId=0x7f140750;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryDescription=0x7f140751;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryName=0x7f140752;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryVersion=0x7f140753;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_libraryWebsite=0x7f140754;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_licenseId=0x7f140755;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_licenseIds=0x7f140756;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_owner=0x7f140757;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_repositoryLink=0x7f140758;
	  /**
	   * Names have the shape library_<group>__<artifact>_<field>. The double underscore is the
	   * only marker between group and artifact. The artifact itself contains underscores, as in
	   * lifecycle_viewmodel_savedstate, while no field name does. So the field is whatever follows
	   * the last underscore. Splitting at the first underscore after the double underscore would
	   * cut into the artifact instead.
	   */
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_author=0x7f140759;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_isOpenSource=0x7f14075a;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryArtifactId=0x7f14075b;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryDescription=0x7f14075c;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryName=0x7f14075d;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryVersion=0x7f14075e;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_libraryWebsite=0x7f14075f;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_licenseId=0x7f140760;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_licenseIds=0x7f140761;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_owner=0x7f140762;
	  public static final int library_androidx_lifecycle__lifecycle_viewmodel_savedstate_repositoryLink=0x7f140763;
	  /**
	   * Inside a full block the fields always come in the same sorted order: author, isOpenSource,
	   * libraryArtifactId, libraryDescription, libraryName, libraryVersion, libraryWebsite,
	   * licenseId, licenseIds, owner, repositoryLink. For loader that puts repositoryLink at
	   * author + 10, 0x7f140764 + 10 = 0x7f14076e. For multidex the same offset gives 0x7f14078f,
	   * which is the next library's author. So a field ID must not be derived by adding an offset
	   * to author; refer to the named constant.
	   */
	  public static final int library_androidx_loader__loader_author=0x7f140764;
	  public static final int library_androidx_loader__loader_isOpenSource=0x7f140765;
	  public static final int library_androidx_loader__loader_libraryArtifactId=0x7f140766;
	  public static final int library_androidx_loader__loader_libraryDescription=0x7f140767;
	  public static final int library_androidx_loader__loader_libraryName=0x7f140768;
	  public static final int library_androidx_loader__loader_libraryVersion=0x7f140769;
	  public static final int library_androidx_loader__loader_libraryWebsite=0x7f14076a;
	  public static final int library_androidx_loader__loader_licenseId=0x7f14076b;
	  public static final int library_androidx_loader__loader_licenseIds=0x7f14076c;
	  public static final int library_androidx_loader__loader_owner=0x7f14076d;
	  /**
	   * The numbering is dense and sorted by name, so adding or removing any string that sorts
	   * before a given name moves that name's ID by one. The loader repositoryLink would then
	   * become 0x7f14076f, and every later value would shift the same way. An ID kept across
	   * builds, for example in saved state or a stored preference, can therefore point at a
	   * different string afterwards. Where a reference must outlive the build, keep the resource
	   * name instead.
	   */
	  public static final int library_androidx_loader__loader_repositoryLink=0x7f14076e;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_author=0x7f14076f;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_isOpenSource=0x7f140770;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryArtifactId=0x7f140771;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryDescription=0x7f140772;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryName=0x7f140773;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryVersion=0x7f140774;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_libraryWebsite=0x7f140775;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_licenseId=0x7f140776;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_licenseIds=0x7f140777;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_owner=0x7f140778;
	  public static final int library_androidx_localbroadcastmanager__localbroadcastmanager_repositoryLink=0x7f140779;
	  public static final int library_androidx_media__media_author=0x7f14077a;
	  public static final int library_androidx_media__media_isOpenSource=0x7f14077b;
	  public static final int library_androidx_media__media_libraryArtifactId=0x7f14077c;
	  public static final int library_androidx_media__media_libraryDescription=0x7f14077d;
	  public static final int library_androidx_media__media_libraryName=0x7f14077e;
	  public static final int library_androidx_media__media_libraryVersion=0x7f14077f;
	  public static final int library_androidx_media__media_libraryWebsite=0x7f140780;
	  public static final int library_androidx_media__media_licenseId=0x7f140781;
	  public static final int library_androidx_media__media_licenseIds=0x7f140782;
	  public static final int library_androidx_media__media_owner=0x7f140783;
	  public static final int library_androidx_media__media_repositoryLink=0x7f140784;
	  public static final int library_androidx_multidex__multidex_author=0x7f140785;
	  public static final int library_androidx_multidex__multidex_isOpenSource=0x7f140786;
	  public static final int library_androidx_multidex__multidex_libraryArtifactId=0x7f140787;
	  public static final int library_androidx_multidex__multidex_libraryDescription=0x7f140788;
	  public static final int library_androidx_multidex__multidex_libraryName=0x7f140789;
	  public static final int library_androidx_multidex__multidex_libraryVersion=0x7f14078a;
	  /**
	   * The multidex block has no libraryWebsite entry, so licenseId follows libraryVersion
	   * directly at 0x7f14078b. This library spans ten IDs (0x7f140785 to 0x7f14078e), where the
	   * other full blocks span eleven. Any lookup that expects every field for every library has
	   * to allow this one to lack a website.
	   */
	  public static final int library_androidx_multidex__multidex_licenseId=0x7f14078b;
	  public static final int library_androidx_multidex__multidex_licenseIds=0x7f14078c;
	  public static final int library_androidx_multidex__multidex_owner=0x7f14078d;
	  public static final int library_androidx_multidex__multidex_repositoryLink=0x7f14078e;
	  public static final int library_androidx_navigation__navigation_common_author=0x7f14078f;
	  public static final int library_androidx_navigation__navigation_common_isOpenSource=0x7f140790;
	  /**
	   * The same lexical rule places the common_ktx block between common_isOpenSource and
	   * common_libraryArtifactId, because "ktx" sorts after "isOpenSource" and before
	   * "libraryArtifactId". The base navigation_common fields therefore resume at 0x7f14079c. The
	   * fragment and runtime blocks below interleave with their ktx blocks in the same way.
	   */
	  public static final int library_androidx_navigation__navigation_common_ktx_author=0x7f140791;
	  public static final int library_androidx_navigation__navigation_common_ktx_isOpenSource=0x7f140792;
	  public static final int library_androidx_navigation__navigation_common_ktx_libraryArtifactId=0x7f140793;
	  public static final int library_androidx_navigation__navigation_common_ktx_libraryDescription=0x7f140794;
	  public static final int library_androidx_navigation__navigation_common_ktx_libraryName=0x7f140795;
	  public static final int library_androidx_navigation__navigation_common_ktx_libraryVersion=0x7f140796;
	  public static final int library_androidx_navigation__navigation_common_ktx_libraryWebsite=0x7f140797;
	  public static final int library_androidx_navigation__navigation_common_ktx_licenseId=0x7f140798;
	  public static final int library_androidx_navigation__navigation_common_ktx_licenseIds=0x7f140799;
	  public static final int library_androidx_navigation__navigation_common_ktx_owner=0x7f14079a;
	  public static final int library_androidx_navigation__navigation_common_ktx_repositoryLink=0x7f14079b;
	  public static final int library_androidx_navigation__navigation_common_libraryArtifactId=0x7f14079c;
	  public static final int library_androidx_navigation__navigation_common_libraryDescription=0x7f14079d;
	  public static final int library_androidx_navigation__navigation_common_libraryName=0x7f14079e;
	  public static final int library_androidx_navigation__navigation_common_libraryVersion=0x7f14079f;
	  public static final int library_androidx_navigation__navigation_common_libraryWebsite=0x7f1407a0;
	  public static final int library_androidx_navigation__navigation_common_licenseId=0x7f1407a1;
	  public static final int library_androidx_navigation__navigation_common_licenseIds=0x7f1407a2;
	  public static final int library_androidx_navigation__navigation_common_owner=0x7f1407a3;
	  public static final int library_androidx_navigation__navigation_common_repositoryLink=0x7f1407a4;
	  public static final int library_androidx_navigation__navigation_compose_author=0x7f1407a5;
	  public static final int library_androidx_navigation__navigation_compose_isOpenSource=0x7f1407a6;
	  public static final int library_androidx_navigation__navigation_compose_libraryArtifactId=0x7f1407a7;
	  public static final int library_androidx_navigation__navigation_compose_libraryDescription=0x7f1407a8;
	  public static final int library_androidx_navigation__navigation_compose_libraryName=0x7f1407a9;
	  public static final int library_androidx_navigation__navigation_compose_libraryVersion=0x7f1407aa;
	  public static final int library_androidx_navigation__navigation_compose_libraryWebsite=0x7f1407ab;
	  public static final int library_androidx_navigation__navigation_compose_licenseId=0x7f1407ac;
	  public static final int library_androidx_navigation__navigation_compose_licenseIds=0x7f1407ad;
	  public static final int library_androidx_navigation__navigation_compose_owner=0x7f1407ae;
	  public static final int library_androidx_navigation__navigation_compose_repositoryLink=0x7f1407af;
	  public static final int library_androidx_navigation__navigation_fragment_author=0x7f1407b0;
	  public static final int library_androidx_navigation__navigation_fragment_isOpenSource=0x7f1407b1;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_author=0x7f1407b2;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_isOpenSource=0x7f1407b3;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_libraryArtifactId=0x7f1407b4;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_libraryDescription=0x7f1407b5;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_libraryName=0x7f1407b6;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_libraryVersion=0x7f1407b7;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_libraryWebsite=0x7f1407b8;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_licenseId=0x7f1407b9;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_licenseIds=0x7f1407ba;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_owner=0x7f1407bb;
	  public static final int library_androidx_navigation__navigation_fragment_ktx_repositoryLink=0x7f1407bc;
	  public static final int library_androidx_navigation__navigation_fragment_libraryArtifactId=0x7f1407bd;
	  public static final int library_androidx_navigation__navigation_fragment_libraryDescription=0x7f1407be;
	  public static final int library_androidx_navigation__navigation_fragment_libraryName=0x7f1407bf;
	  public static final int library_androidx_navigation__navigation_fragment_libraryVersion=0x7f1407c0;
	  public static final int library_androidx_navigation__navigation_fragment_libraryWebsite=0x7f1407c1;
	  public static final int library_androidx_navigation__navigation_fragment_licenseId=0x7f1407c2;
	  public static final int library_androidx_navigation__navigation_fragment_licenseIds=0x7f1407c3;
	  public static final int library_androidx_navigation__navigation_fragment_owner=0x7f1407c4;
	  public static final int library_androidx_navigation__navigation_fragment_repositoryLink=0x7f1407c5;
	  public static final int library_androidx_navigation__navigation_runtime_author=0x7f1407c6;
	  public static final int library_androidx_navigation__navigation_runtime_isOpenSource=0x7f1407c7;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_author=0x7f1407c8;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_isOpenSource=0x7f1407c9;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_libraryArtifactId=0x7f1407ca;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_libraryDescription=0x7f1407cb;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_libraryName=0x7f1407cc;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_libraryVersion=0x7f1407cd;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_libraryWebsite=0x7f1407ce;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_licenseId=0x7f1407cf;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_licenseIds=0x7f1407d0;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_owner=0x7f1407d1;
	  public static final int library_androidx_navigation__navigation_runtime_ktx_repositoryLink=0x7f1407d2;
	  public static final int library_androidx_navigation__navigation_runtime_libraryArtifactId=0x7f1407d3;
	  public static final int library_androidx_navigation__navigation_runtime_libraryDescription=0x7f1407d4;
	  public static final int library_androidx_navigation__navigation_runtime_libraryName=0x7f1407d5;
	  public static final int library_androidx_navigation__navigation_runtime_libraryVersion=0x7f1407d6;
	  public static final int library_androidx_navigation__navigation_runtime_libraryWebsite=0x7f1407d7;
	  public static final int library_androidx_navigation__navigation_runtime_licenseId=0x7f1407d8;
	  public static final int library_androidx_navigation__navigation_runtime_licenseIds=0x7f1407d9;
	  public static final int library_androidx_navigation__navigation_runtime_owner=0x7f1407da;
	  public static final int library_androidx_navigation__navigation_runtime_repositoryLink=0x7f1407db;
	  public static final int library_androidx_print__print_author=0x7f1407dc;
	  public static final int library_androidx_print__print_isOpenSource=0x7f1407dd;
	  public static final int library_androidx_print__print_libraryArtifactId=0x7f1407de;
	  public static final int library_androidx_print__print_libraryDescription=0x7f1407df;
	  public static final int library_androidx_print__print_libraryName=0x7f1407e0;
	  public static final int library_androidx_print__print_libraryVersion=0x7f1407e1;
	  public static final int library_androidx_print__print_libraryWebsite=0x7f1407e2;
	  public static final int library_androidx_print__print_licenseId=0x7f1407e3;
	  public static final int library_androidx_print__print_licenseIds=0x7f1407e4;
	  public static final int library_androidx_print__print_owner=0x7f1407e5;
	  public static final int library_androidx_print__print_repositoryLink=0x7f1407e6;
	  public static final int library_androidx_recyclerview__recyclerview_author=0x7f1407e7;
	  public static final int library_androidx_recyclerview__recyclerview_isOpenSource=0x7f1407e8;
	  public static final int library_androidx_recyclerview__recyclerview_libraryArtifactId=0x7f1407e9;
	  public static final int library_androidx_recyclerview__recyclerview_libraryDescription=0x7f1407ea;
	  public static final int library_androidx_recyclerview__recyclerview_libraryName=0x7f1407eb;
	  public static final int library_androidx_recyclerview__recyclerview_libraryVersion=0x7f1407ec;
	  public static final int library_androidx_recyclerview__recyclerview_libraryWebsite=0x7f1407ed;
	  public static final int library_androidx_recyclerview__recyclerview_licenseId=0x7f1407ee;
	  public static final int library_androidx_recyclerview__recyclerview_licenseIds=0x7f1407ef;
	  public static final int library_androidx_recyclerview__recyclerview_owner=0x7f1407f0;
	  public static final int library_androidx_recyclerview__recyclerview_repositoryLink=0x7f1407f1;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_author=0x7f1407f2;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_isOpenSource=0x7f1407f3;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryArtifactId=0x7f1407f4;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryDescription=0x7f1407f5;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryName=0x7f1407f6;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryVersion=0x7f1407f7;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_libraryWebsite=0x7f1407f8;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_licenseId=0x7f1407f9;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_licenseIds=0x7f1407fa;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_owner=0x7f1407fb;
	  public static final int library_androidx_resourceinspection__resourceinspection_annotation_repositoryLink=0x7f1407fc;
	  public static final int library_androidx_savedstate__savedstate_author=0x7f1407fd;
	  public static final int library_androidx_savedstate__savedstate_isOpenSource=0x7f1407fe;
	  /**
	   * savedstate follows the same pattern as navigation. The ktx entries (0x7f1407ff to
	   * 0x7f140809) fall between the base isOpenSource at 0x7f1407fe and the base
	   * libraryArtifactId at 0x7f14080a.
	   */
	  public static final int library_androidx_savedstate__savedstate_ktx_author=0x7f1407ff;
	  public static final int library_androidx_savedstate__savedstate_ktx_isOpenSource=0x7f140800;
	  public static final int library_androidx_savedstate__savedstate_ktx_libraryArtifactId=0x7f140801;
	  public static final int library_androidx_savedstate__savedstate_ktx_libraryDescription=0x7f140802;
	  public static final int library_androidx_savedstate__savedstate_ktx_libraryName=0x7f140803;
	  public static final int library_androidx_savedstate__savedstate_ktx_libraryVersion=0x7f140804;
	  public static final int library_androidx_savedstate__savedstate_ktx_libraryWebsite=0x7f140805;
	  public static final int library_androidx_savedstate__savedstate_ktx_licenseId=0x7f140806;
	  public static final int library_androidx_savedstate__savedstate_ktx_licenseIds=0x7f140807;
	  public static final int library_androidx_savedstate__savedstate_ktx_owner=0x7f140808;
	  public static final int library_androidx_savedstate__savedstate_ktx_repositoryLink=0x7f140809;
	  public static final int library_androidx_savedstate__savedstate_libraryArtifactId=0x7f14080a;
	  public static final int library_androidx_savedstate__savedstate_libraryDescription=0x7f14080b;
	  public static final int library_androidx_savedstate__savedstate_libraryName=0x7f14080c;
	  public static final int library_androidx_savedstate__savedstate_libraryVersion=0x7f14080d;
	  public static final int library_androidx_savedstate__savedstate_libraryWebsite=0x7f14080e;
	  public static final int library_androidx_savedstate__savedstate_licenseId=0x7f14080f;
	  public static final int library_androidx_savedstate__savedstate_licenseIds=0x7f140810;
	  public static final int library_androidx_savedstate__savedstate_owner=0x7f140811;
	  public static final int library_androidx_savedstate__savedstate_repositoryLink=0x7f140812;
	  public static final int library_androidx_security__security_crypto_author=0x7f140813;
	  public static final int library_androidx_security__security_crypto_isOpenSource=0x7f140814;
	  public static final int library_androidx_security__security_crypto_libraryArtifactId=0x7f140815;
	  public static final int library_androidx_security__security_crypto_libraryDescription=0x7f140816;
	  public static final int library_androidx_security__security_crypto_libraryName=0x7f140817;
	  public static final int library_androidx_security__security_crypto_libraryVersion=0x7f140818;
	  public static final int library_androidx_security__security_crypto_libraryWebsite=0x7f140819;
	  public static final int library_androidx_security__security_crypto_licenseId=0x7f14081a;
	  public static final int library_androidx_security__security_crypto_licenseIds=0x7f14081b;
	  public static final int library_androidx_security__security_crypto_owner=0x7f14081c;
	  public static final int library_androidx_security__security_crypto_repositoryLink=0x7f14081d;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_author=0x7f14081e;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_isOpenSource=0x7f14081f;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryArtifactId=0x7f140820;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryDescription=0x7f140821;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryName=0x7f140822;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryVersion=0x7f140823;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_libraryWebsite=0x7f140824;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_licenseId=0x7f140825;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_licenseIds=0x7f140826;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_owner=0x7f140827;
	  public static final int library_androidx_slidingpanelayout__slidingpanelayout_repositoryLink=0x7f140828;
	  /**
	   * startup_runtime starts at 0x7f140829. Its fields run in the fixed sorted order above, so
	   * libraryDescription is author + 3, 0x7f14082c.
	   */
	  public static final int library_androidx_startup__startup_runtime_author=0x7f140829;
	  public static final int library_androidx_startup__startup_runtime_isOpenSource=0x7f14082a;
	  public static final int library_androidx_startup__startup_runtime_libraryArtifactId=0x7f14082b;
	  public static final int library_androidx_startup__startup_runtime_libraryDescription=0x7f14082c;
}
