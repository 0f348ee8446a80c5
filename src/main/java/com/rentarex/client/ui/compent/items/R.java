package com.rentarex.client.ui.compent.items;

public final class R {

	public static final class string {

		public static int abc_action_bar_home_description = 2131230727;
		public static int abc_action_bar_up_description = 2131230728;
		public static int abc_action_menu_overflow_description = 2131230729;
		public static int abc_action_mode_done = 2131230726;
		public static int abc_activity_chooser_view_see_all = 2131230736;
		public static int abc_activitychooserview_choose_application = 2131230735;
		public static int abc_searchview_description_clear = 2131230732;
		public static int abc_searchview_description_query = 2131230731;
		public static int abc_searchview_description_search = 2131230730;
		public static int abc_searchview_description_submit = 2131230733;
		public static int abc_searchview_description_voice = 2131230734;
		public static int abc_shareactionprovider_share_with = 2131230738;
		public static int abc_shareactionprovider_share_with_application = 2131230737;
		public static int action_settings = 2131230740;
		public static int app_name = 2131230739;
		public static int hello_world = 2131230741;
	}

	public static final class styleable {

		public static final int[] ActionBar = {
				R.attr.title,
				R.attr.height,
				R.attr.navigationMode,
				R.attr.displayOptions,
				R.attr.subtitle,
				R.attr.titleTextStyle,
				R.attr.subtitleTextStyle,
				R.attr.icon,
				R.attr.logo,
				R.attr.divider,
				R.attr.background,
				R.attr.backgroundStacked,
				R.attr.backgroundSplit,
				R.attr.customNavigationLayout,
				R.attr.homeLayout,
				R.attr.progressBarStyle,
				R.attr.indeterminateProgressStyle,
				R.attr.progressBarPadding,
				R.attr.itemPadding
		};

		public static final int[] ActionBarLayout = {
				android.R.attr.layout_gravity
		};

		public static int ActionBarLayout_android_layout_gravity = 0;

		public static final int[] ActionBarWindow = {
				R.attr.windowActionBar,
				R.attr.windowActionBarOverlay,
				R.attr.windowSplitActionBar
		};

		public static int ActionBarWindow_windowActionBar = 0;
		public static int ActionBarWindow_windowActionBarOverlay = 1;
		public static int ActionBarWindow_windowSplitActionBar = 2;

		public static int ActionBar_background = 0xa;

		public static int ActionBar_backgroundSplit = 0xc;

		public static int ActionBar_backgroundStacked = 0xb;

		public static int ActionBar_customNavigationLayout = 0xd;

		public static int ActionBar_displayOptions = 3;

		public static int ActionBar_divider = 9;

		public static int ActionBar_height = 1;

		public static int ActionBar_homeLayout = 0xe;

		public static int ActionBar_icon = 7;

		public static int ActionBar_indeterminateProgressStyle = 0x10;

		public static int ActionBar_itemPadding = 0x12;
		public static int ActionBar_logo = 8;
		public static int ActionBar_navigationMode = 2;
		public static int ActionBar_progressBarPadding = 0x11;
		public static int ActionBar_progressBarStyle = 0xf;
		public static int ActionBar_subtitle = 4;
		public static int ActionBar_subtitleTextStyle = 6;
		public static int ActionBar_title = 0;
		public static int ActionBar_titleTextStyle = 5;

		public static final int[] ActionMenuItemView = {
				android.R.attr.minWidth
		};

		public static int ActionMenuItemView_android_minWidth = 0x00000000;
		public static final int[] ActionMenuView = {};
		public static final int[] ActionMode = {
				R.attr.height,
				R.attr.titleTextStyle,
				R.attr.subtitleTextStyle,
				R.attr.background,
				R.attr.backgroundSplit
		};
		public static int ActionMode_background = 3;
		public static int ActionMode_backgroundSplit = 4;
		public static int ActionMode_height = 0;
		public static int ActionMode_subtitleTextStyle = 2;
		public static int ActionMode_titleTextStyle = 1;

		public static final int[] ActivityChooserView = {
				R.attr.initialActivityCount,
				R.attr.expandActivityOverflowButtonDrawable
		};

		public static int ActivityChooserView_expandActivityOverflowButtonDrawable = 1;
		public static int ActivityChooserView_initialActivityCount = 0;

		public static final int[] CompatTextView = {
				R.attr.textAllCaps
		};
		public static int CompatTextView_textAllCaps = 0;

		public static final int[] ItemTextView = {
				R.attr.textFont
		};
		public static int ItemTextView_textFont = 0;

		public static final int[] LinearLayoutICS = {
				R.attr.divider,
				R.attr.showDividers,
				R.attr.dividerPadding
		};

		public static int LinearLayoutICS_divider = 0;
		public static int LinearLayoutICS_dividerPadding = 2;
		public static int LinearLayoutICS_showDividers = 1;

		public static final int[] MenuGroup = {
				android.R.attr.enabled,
				android.R.attr.id,
				android.R.attr.visible,
				android.R.attr.menuCategory,
				android.R.attr.orderInCategory,
				android.R.attr.checkableBehavior
		};

		public static int MenuGroup_android_checkableBehavior = 5;
		public static int MenuGroup_android_enabled = 0;
		public static int MenuGroup_android_id = 1;
		public static int MenuGroup_android_menuCategory = 3;
		public static int MenuGroup_android_orderInCategory = 4;
		public static int MenuGroup_android_visible = 2;

		public static final int[] MenuItem = {
				android.R.attr.icon,
				android.R.attr.enabled,
				android.R.attr.id,
				android.R.attr.checked,
				android.R.attr.visible,
				android.R.attr.menuCategory,
				android.R.attr.orderInCategory,
				android.R.attr.title,
				android.R.attr.titleCondensed,
				android.R.attr.alphabeticShortcut,
				android.R.attr.numericShortcut,
				android.R.attr.checkable,
				android.R.attr.onClick,
				R.attr.showAsAction,
				R.attr.actionLayout,
				R.attr.actionViewClass,
				R.attr.actionProviderClass
		};

		public static int MenuItem_actionLayout = 0xe;

		public static int MenuItem_actionProviderClass = 0x10;

		public static int MenuItem_actionViewClass = 0xf;

		public static int MenuItem_android_alphabeticShortcut = 9;
		public static int MenuItem_android_checkable = 0xb;
		public static int MenuItem_android_checked = 3;
		public static int MenuItem_android_enabled = 1;
		public static int MenuItem_android_icon = 0;
		public static int MenuItem_android_id = 2;
		public static int MenuItem_android_menuCategory = 5;
		public static int MenuItem_android_numericShortcut = 0xa;
		public static int MenuItem_android_onClick = 0xc;
		public static int MenuItem_android_orderInCategory = 6;
		public static int MenuItem_android_title = 7;
		public static int MenuItem_android_titleCondensed = 8;
		public static int MenuItem_android_visible = 4;

		public static int MenuItem_showAsAction = 0xd;

		public static final int[] MenuView = {
				android.R.attr.windowAnimationStyle,
				android.R.attr.itemTextAppearance,
				android.R.attr.horizontalDivider,
				android.R.attr.verticalDivider,
				android.R.attr.headerBackground,
				android.R.attr.itemBackground,
				android.R.attr.itemIconDisabledAlpha,
				16843802
		};

		public static int MenuView_android_headerBackground = 4;

		public static int MenuView_android_horizontalDivider = 2;

		public static int MenuView_android_itemBackground = 5;

		public static int MenuView_android_itemIconDisabledAlpha = 6;

		public static int MenuView_android_itemTextAppearance = 1;

		public static int MenuView_android_preserveIconSpacing = 7;

		public static int MenuView_android_verticalDivider = 3;

		public static int MenuView_android_windowAnimationStyle = 0;

		public static final int[] SearchView = {
				android.R.attr.maxWidth,
				android.R.attr.inputType,
				android.R.attr.imeOptions,
				R.attr.iconifiedByDefault,
				R.attr.queryHint
		};

		public static int SearchView_android_imeOptions = 2;

		public static int SearchView_android_inputType = 1;

		public static int SearchView_android_maxWidth = 0;

		public static int SearchView_iconifiedByDefault = 3;

		public static int SearchView_queryHint = 4;

		public static final int[] Spinner = {
				android.R.attr.gravity,
				android.R.attr.dropDownSelector,
				android.R.attr.popupBackground,
				android.R.attr.dropDownWidth,
				android.R.attr.dropDownHorizontalOffset,
				android.R.attr.dropDownVerticalOffset,
				R.attr.prompt,
				R.attr.spinnerMode,
				R.attr.popupPromptView,
				R.attr.disableChildrenWhenDisabled
		};

		public static int Spinner_android_dropDownHorizontalOffset = 4;

		public static int Spinner_android_dropDownSelector = 1;

		public static int Spinner_android_dropDownVerticalOffset = 5;
		public static int Spinner_android_dropDownWidth = 3;
		public static int Spinner_android_gravity = 0;
		public static int Spinner_android_popupBackground = 2;
		public static int Spinner_disableChildrenWhenDisabled = 9;
		public static int Spinner_popupPromptView = 8;
		public static int Spinner_prompt = 6;
		public static int Spinner_spinnerMode = 7;

		public static final int[] Theme = {
				R.attr.actionDropDownStyle,
				R.attr.dropdownListPreferredItemHeight,
				R.attr.popupMenuStyle,
				R.attr.panelMenuListWidth,
				R.attr.panelMenuListTheme,
				R.attr.listChoiceBackgroundIndicator
		};

		public static int Theme_actionDropDownStyle = 0;
		public static int Theme_dropdownListPreferredItemHeight = 1;
		public static int Theme_listChoiceBackgroundIndicator = 5;
		public static int Theme_panelMenuListTheme = 4;
		public static int Theme_panelMenuListWidth = 3;
		public static int Theme_popupMenuStyle = 2;

		public static final int[] View = {
				android.R.attr.focusable,
				R.attr.paddingStart,
				R.attr.paddingEnd
		};

		public static int View_android_focusable = 0;
		public static int View_paddingEnd = 2;
		public static int View_paddingStart = 1;
	}

	public static final class style {

		public static int AppBaseTheme = 2131492996;
		public static int AppTheme = 2131492997;
		public static int ESButton = 2131493002;
		public static int ESButtonFlatBlack = 2131493006;
		public static int ESButtonFlatGray = 2131493007;
		public static int ESButtonFlatGreen = 2131493008;
		public static int ESButtonFlatRed = 2131493005;
		public static int ESButtonFlatYellow = 2131493009;
		public static int ESButtonGray = 2131493003;
		public static int ESButtonRetake = 2131493010;
		public static int ESButtonSpot = 2131493011;
		public static int ESButtonYellow = 2131493004;
		public static int ESCheckBox = 2131493000;
		public static int ESEditText = 2131493001;
		public static int ESTextStyItemQuestionNormal = 2131493020;
		public static int ESTextStyItemQuestionPreview = 2131493021;
		public static int ESTextStyItemStem = 2131493016;
		public static int ESTextStyItemStemNormal = 2131493018;
		public static int ESTextStyItemStemPreview = 2131493019;
		public static int ESTextStyTitle = 2131493015;
		public static int ESTextStyleAnswerCorrect = 2131493023;
		public static int ESTextStyleAnswerError = 2131493024;
		public static int ESTextStyleAnswerNormal = 2131493022;
		public static int ESTextStyleLevelFirst = 2131493012;
		public static int ESTextStyleLevelSecond = 2131493013;
		public static int ESTextStyleLevelThird = 2131493014;
		public static int ESTextStyleSpecial = 2131493017;
		public static int TextAppearance_AppCompat_Base_CompactMenu_Dialog = 2131492961;
		public static int TextAppearance_AppCompat_Base_SearchResult = 2131492969;
		public static int TextAppearance_AppCompat_Base_SearchResult_Subtitle = 2131492971;
		public static int TextAppearance_AppCompat_Base_SearchResult_Title = 2131492970;
		public static int TextAppearance_AppCompat_Base_Widget_PopupMenu_Large = 2131492965;
		public static int TextAppearance_AppCompat_Base_Widget_PopupMenu_Small = 2131492966;
		public static int TextAppearance_AppCompat_Light_Base_SearchResult = 2131492972;
		public static int TextAppearance_AppCompat_Light_Base_SearchResult_Subtitle = 2131492974;
		public static int TextAppearance_AppCompat_Light_Base_SearchResult_Title = 2131492973;
		public static int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Large = 2131492967;
		public static int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Small = 2131492968;
		public static int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131492915;
		public static int TextAppearance_AppCompat_Light_SearchResult_Title = 2131492914;
		public static int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131492910;
		public static int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131492911;
		public static int TextAppearance_AppCompat_SearchResult_Subtitle = 2131492913;
		public static int TextAppearance_AppCompat_SearchResult_Title = 2131492912;
		public static int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131492890;
		public static int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131492870;
		public static int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131492872;
		public static int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131492869;
		public static int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131492871;
		public static int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131492894;
		public static int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131492896;
		public static int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131492893;
		public static int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131492895;
		public static int TextAppearance_AppCompat_Widget_Base_ActionBar_Menu = 2131492946;
		public static int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle = 2131492948;
		public static int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle_Inverse = 2131492950;
		public static int TextAppearance_AppCompat_Widget_Base_ActionBar_Title = 2131492947;
		public static int TextAppearance_AppCompat_Widget_Base_ActionBar_Title_Inverse = 2131492949;
		public static int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle = 2131492943;
		public static int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle_Inverse = 2131492945;
		public static int TextAppearance_AppCompat_Widget_Base_ActionMode_Title = 2131492942;
		public static int TextAppearance_AppCompat_Widget_Base_ActionMode_Title_Inverse = 2131492944;
		public static int TextAppearance_AppCompat_Widget_Base_DropDownItem = 2131492959;
		public static int TextAppearance_AppCompat_Widget_DropDownItem = 2131492897;
		public static int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131492908;
		public static int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131492909;
		public static int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 2131492960;
		public static int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131492904;
		public static int Theme_AppCompat = 2131492979;
		public static int Theme_AppCompat_Base_CompactMenu = 2131492989;
		public static int Theme_AppCompat_Base_CompactMenu_Dialog = 2131492990;
		public static int Theme_AppCompat_CompactMenu = 2131492982;
		public static int Theme_AppCompat_CompactMenu_Dialog = 2131492983;
		public static int Theme_AppCompat_Light = 2131492980;
		public static int Theme_AppCompat_Light_Custom = 2131492998;
		public static int Theme_AppCompat_Light_Custom_Notitle = 2131492999;
		public static int Theme_AppCompat_Light_DarkActionBar = 2131492981;
		public static int Theme_Base = 2131492984;
		public static int Theme_Base_AppCompat = 2131492986;
		public static int Theme_Base_AppCompat_Light = 2131492987;
		public static int Theme_Base_AppCompat_Light_DarkActionBar = 2131492988;
		public static int Theme_Base_Light = 2131492985;
		public static int Widget_AppCompat_ActionBar = 2131492864;
		public static int Widget_AppCompat_ActionBar_Solid = 2131492866;
		public static int Widget_AppCompat_ActionBar_TabBar = 2131492881;
		public static int Widget_AppCompat_ActionBar_TabText = 2131492887;
		public static int Widget_AppCompat_ActionBar_TabView = 2131492884;
		public static int Widget_AppCompat_ActionButton = 2131492875;
		public static int Widget_AppCompat_ActionButton_CloseMode = 2131492877;
		public static int Widget_AppCompat_ActionButton_Overflow = 2131492879;
		public static int Widget_AppCompat_ActionMode = 2131492891;
		public static int Widget_AppCompat_ActivityChooserView = 2131492918;
		public static int Widget_AppCompat_AutoCompleteTextView = 2131492916;
		public static int Widget_AppCompat_Base_ActionBar = 2131492920;
		public static int Widget_AppCompat_Base_ActionBar_Solid = 2131492922;
		public static int Widget_AppCompat_Base_ActionBar_TabBar = 2131492931;
		public static int Widget_AppCompat_Base_ActionBar_TabText = 2131492937;
		public static int Widget_AppCompat_Base_ActionBar_TabView = 2131492934;
		public static int Widget_AppCompat_Base_ActionButton = 2131492925;
		public static int Widget_AppCompat_Base_ActionButton_CloseMode = 2131492927;
		public static int Widget_AppCompat_Base_ActionButton_Overflow = 2131492929;
		public static int Widget_AppCompat_Base_ActionMode = 2131492940;
		public static int Widget_AppCompat_Base_ActivityChooserView = 2131492977;
		public static int Widget_AppCompat_Base_AutoCompleteTextView = 2131492975;
		public static int Widget_AppCompat_Base_DropDownItem_Spinner = 2131492955;
		public static int Widget_AppCompat_Base_ListView_DropDown = 2131492957;
		public static int Widget_AppCompat_Base_ListView_Menu = 2131492962;
		public static int Widget_AppCompat_Base_PopupMenu = 2131492963;
		public static int Widget_AppCompat_Base_ProgressBar = 2131492952;
		public static int Widget_AppCompat_Base_ProgressBar_Horizontal = 2131492951;
		public static int Widget_AppCompat_Base_Spinner = 2131492953;
		public static int Widget_AppCompat_DropDownItem_Spinner = 2131492900;
		public static int Widget_AppCompat_Light_ActionBar = 2131492865;
		public static int Widget_AppCompat_Light_ActionBar_Solid = 2131492867;
		public static int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131492868;
		public static int Widget_AppCompat_Light_ActionBar_TabBar = 2131492882;
		public static int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131492883;
		public static int Widget_AppCompat_Light_ActionBar_TabText = 2131492888;
		public static int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131492889;
		public static int Widget_AppCompat_Light_ActionBar_TabView = 2131492885;
		public static int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131492886;
		public static int Widget_AppCompat_Light_ActionButton = 2131492876;
		public static int Widget_AppCompat_Light_ActionButton_CloseMode = 2131492878;
		public static int Widget_AppCompat_Light_ActionButton_Overflow = 2131492880;
		public static int Widget_AppCompat_Light_ActionMode_Inverse = 2131492892;
		public static int Widget_AppCompat_Light_ActivityChooserView = 2131492919;
		public static int Widget_AppCompat_Light_AutoCompleteTextView = 2131492917;
		public static int Widget_AppCompat_Light_Base_ActionBar = 2131492921;
		public static int Widget_AppCompat_Light_Base_ActionBar_Solid = 2131492923;
		public static int Widget_AppCompat_Light_Base_ActionBar_Solid_Inverse = 2131492924;
		public static int Widget_AppCompat_Light_Base_ActionBar_TabBar = 2131492932;
		public static int Widget_AppCompat_Light_Base_ActionBar_TabBar_Inverse = 2131492933;
		public static int Widget_AppCompat_Light_Base_ActionBar_TabText = 2131492938;
		public static int Widget_AppCompat_Light_Base_ActionBar_TabText_Inverse = 2131492939;
		public static int Widget_AppCompat_Light_Base_ActionBar_TabView = 2131492935;
		public static int Widget_AppCompat_Light_Base_ActionBar_TabView_Inverse = 2131492936;
		public static int Widget_AppCompat_Light_Base_ActionButton = 2131492926;
		public static int Widget_AppCompat_Light_Base_ActionButton_CloseMode = 2131492928;
		public static int Widget_AppCompat_Light_Base_ActionButton_Overflow = 2131492930;
		public static int Widget_AppCompat_Light_Base_ActionMode_Inverse = 2131492941;
		public static int Widget_AppCompat_Light_Base_ActivityChooserView = 2131492978;
		public static int Widget_AppCompat_Light_Base_AutoCompleteTextView = 2131492976;
		public static int Widget_AppCompat_Light_Base_DropDownItem_Spinner = 2131492956;
		public static int Widget_AppCompat_Light_Base_ListView_DropDown = 2131492958;
		public static int Widget_AppCompat_Light_Base_PopupMenu = 2131492964;
		public static int Widget_AppCompat_Light_Base_Spinner = 2131492954;
		public static int Widget_AppCompat_Light_DropDownItem_Spinner = 2131492901;
		public static int Widget_AppCompat_Light_ListView_DropDown = 2131492903;
		public static int Widget_AppCompat_Light_PopupMenu = 2131492906;
		public static int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131492899;
		public static int Widget_AppCompat_ListView_DropDown = 2131492902;
		public static int Widget_AppCompat_ListView_Menu = 2131492907;
		public static int Widget_AppCompat_PopupMenu = 2131492905;
		public static int Widget_AppCompat_ProgressBar = 2131492874;
		public static int Widget_AppCompat_ProgressBar_Horizontal = 2131492873;
		public static int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131492898;
	}

	public static final class menu {

		public static int main = 2131558400;
	}

	public static final class layout {

		public static int abc_action_bar_decor = 2130903040;
		public static int abc_action_bar_decor_include = 2130903041;
		public static int abc_action_bar_decor_overlay = 2130903042;
		public static int abc_action_bar_home = 2130903043;
		public static int abc_action_bar_tab = 2130903044;
		public static int abc_action_bar_tabbar = 2130903045;
		public static int abc_action_bar_title_item = 2130903046;
		public static int abc_action_bar_view_list_nav_layout = 2130903047;
		public static int abc_action_menu_item_layout = 2130903048;
		public static int abc_action_menu_layout = 2130903049;
		public static int abc_action_mode_bar = 2130903050;
		public static int abc_action_mode_close_item = 2130903051;
		public static int abc_activity_chooser_view = 2130903052;
		public static int abc_activity_chooser_view_include = 2130903053;
		public static int abc_activity_chooser_view_list_item = 2130903054;
		public static int abc_expanded_menu_layout = 2130903055;
		public static int abc_list_menu_item_checkbox = 2130903056;
		public static int abc_list_menu_item_icon = 2130903057;
		public static int abc_list_menu_item_layout = 2130903058;
		public static int abc_list_menu_item_radio = 2130903059;
		public static int abc_popup_menu_item_layout = 2130903060;
		public static int abc_screen = 2130903061;
		public static int abc_search_dropdown_item_icons_2line = 2130903062;
		public static int abc_search_view = 2130903063;
		public static int actionbar_custom_view = 2130903064;
		public static int activity_component_zoom_image = 2130903074;
		public static int activity_main = 2130903077;
		public static int activity_test = 2130903080;
		public static int component_webaudioplayer = 2130903082;
		public static int dialog_question_do = 2130903086;
		public static int dialog_question_subjective_do = 2130903087;
		public static int fragment_paper_single_select = 2130903095;
		public static int fragment_paper_top_bottom = 2130903096;
		public static int item_question_answers = 2130903105;
		public static int item_question_options = 2130903106;
		public static int support_simple_spinner_dropdown_item = 2130903115;
	}

	public static final class integer {

		public static int abc_max_action_buttons = 2131427328;
	}

	public static final class id {

		public static int TAG_ERROR_ANSWERS = 2131099689;
		public static int TAG_IF_NEED_AUTO_SHOW_KEYBORD = 2131099688;
		public static int action_bar = 2131099692;
		public static int action_bar_activity_content = 2131099681;
		public static int action_bar_container = 2131099691;
		public static int action_bar_overlay_layout = 2131099695;
		public static int action_bar_root = 2131099690;
		public static int action_bar_subtitle = 2131099699;
		public static int action_bar_title = 2131099698;
		public static int action_context_bar = 2131099693;
		public static int action_menu_divider = 2131099682;
		public static int action_menu_presenter = 2131099683;
		public static int action_mode_bar = 2131099713;
		public static int action_mode_bar_stub = 2131099712;
		public static int action_mode_close_button = 2131099700;
		public static int action_settings = 2131099906;
		public static int activity_chooser_view_content = 2131099701;
		public static int always = 2131099671;
		public static int answer = 2131099858;
		public static int answer_edit = 2131099860;
		public static int beginning = 2131099677;
		public static int bottom = 2131099686;
		public static int bottom_content = 2131099835;
		public static int btn_back = 2131099733;
		public static int btn_play = 2131099807;
		public static int checkbox = 2131099709;
		public static int collapseActionView = 2131099673;
		public static int container = 2131099810;
		public static int content = 2131099768;
		public static int contenter = 2131099732;
		public static int default_activity_button = 2131099704;
		public static int dialog = 2131099674;
		public static int dialog_wrap = 2131099812;
		public static int disableHome = 2131099668;
		public static int dropdown = 2131099675;
		public static int edit_query = 2131099720;
		public static int end = 2131099679;
		public static int error_answer = 2131099859;
		public static int expand_activities_button = 2131099702;
		public static int expanded_menu = 2131099708;
		public static int home = 2131099680;
		public static int homeAsUp = 2131099665;
		public static int icon = 2131099706;
		public static int ifRoom = 2131099670;
		public static int image = 2131099703;
		public static int info = 2131099830;
		public static int info_center = 2131099832;
		public static int info_left = 2131099831;
		public static int info_right = 2131099833;
		public static int info_text = 2131099809;
		public static int left_icon = 2131099715;
		public static int listMode = 2131099661;
		public static int list_item = 2131099705;
		public static int menu_contenter = 2131099735;
		public static int middle = 2131099678;
		public static int never = 2131099669;
		public static int none = 2131099676;
		public static int normal = 2131099660;
		public static int number_title = 2131099856;
		public static int options = 2131099861;
		public static int prefix = 2131099813;
		public static int progressBar = 2131099776;
		public static int progress_circular = 2131099718;
		public static int progress_horizontal = 2131099719;
		public static int question = 2131099857;
		public static int radio = 2131099711;
		public static int right_container = 2131099716;
		public static int right_icon = 2131099717;
		public static int search_badge = 2131099722;
		public static int search_bar = 2131099721;
		public static int search_button = 2131099723;
		public static int search_close_btn = 2131099728;
		public static int search_edit_frame = 2131099724;
		public static int search_go_btn = 2131099730;
		public static int search_mag_icon = 2131099725;
		public static int search_plate = 2131099726;
		public static int search_src_text = 2131099727;
		public static int search_voice_btn = 2131099731;
		public static int seek_bar = 2131099808;
		public static int shortcut = 2131099710;
		public static int showCustom = 2131099667;
		public static int showHome = 2131099664;
		public static int showTitle = 2131099666;
		public static int split_action_bar = 2131099694;
		public static int split_control = 2131099836;
		public static int submit_area = 2131099729;
		public static int tabMode = 2131099662;
		public static int text_field = 2131099814;
		public static int title = 2131099707;
		public static int title_container = 2131099714;
		public static int top = 2131099687;
		public static int top_action_bar = 2131099696;
		public static int top_content = 2131099834;
		public static int txt_title = 2131099734;
		public static int up = 2131099697;
		public static int useLogo = 2131099663;
		public static int web_audio_player = 2131099806;
		public static int withText = 2131099672;
	}

	public static final class drawable {

		public static int abc_ab_bottom_solid_dark_holo = 2130837504;
		public static int abc_ab_bottom_solid_light_holo = 2130837505;
		public static int abc_ab_bottom_transparent_dark_holo = 2130837506;
		public static int abc_ab_bottom_transparent_light_holo = 2130837507;
		public static int abc_ab_share_pack_holo_dark = 2130837508;
		public static int abc_ab_share_pack_holo_light = 2130837509;
		public static int abc_ab_solid_dark_holo = 2130837510;
		public static int abc_ab_solid_light_holo = 2130837511;
		public static int abc_ab_stacked_solid_dark_holo = 2130837512;
		public static int abc_ab_stacked_solid_light_holo = 2130837513;
		public static int abc_ab_stacked_transparent_dark_holo = 2130837514;
		public static int abc_ab_stacked_transparent_light_holo = 2130837515;
		public static int abc_ab_transparent_dark_holo = 2130837516;
		public static int abc_ab_transparent_light_holo = 2130837517;
		public static int abc_cab_background_bottom_holo_dark = 2130837518;
		public static int abc_cab_background_bottom_holo_light = 2130837519;
		public static int abc_cab_background_top_holo_dark = 2130837520;
		public static int abc_cab_background_top_holo_light = 2130837521;
		public static int abc_ic_ab_back_holo_dark = 2130837522;
		public static int abc_ic_ab_back_holo_light = 2130837523;
		public static int abc_ic_cab_done_holo_dark = 2130837524;
		public static int abc_ic_cab_done_holo_light = 2130837525;
		public static int abc_ic_clear = 2130837526;
		public static int abc_ic_clear_disabled = 2130837527;
		public static int abc_ic_clear_holo_light = 2130837528;
		public static int abc_ic_clear_normal = 2130837529;
		public static int abc_ic_clear_search_api_disabled_holo_light = 2130837530;
		public static int abc_ic_clear_search_api_holo_light = 2130837531;
		public static int abc_ic_commit_search_api_holo_dark = 2130837532;
		public static int abc_ic_commit_search_api_holo_light = 2130837533;
		public static int abc_ic_go = 2130837534;
		public static int abc_ic_go_search_api_holo_light = 2130837535;
		public static int abc_ic_menu_moreoverflow_normal_holo_dark = 2130837536;
		public static int abc_ic_menu_moreoverflow_normal_holo_light = 2130837537;
		public static int abc_ic_menu_share_holo_dark = 2130837538;
		public static int abc_ic_menu_share_holo_light = 2130837539;
		public static int abc_ic_search = 2130837540;
		public static int abc_ic_search_api_holo_light = 2130837541;
		public static int abc_ic_voice_search = 2130837542;
		public static int abc_ic_voice_search_api_holo_light = 2130837543;
		public static int abc_item_background_holo_dark = 2130837544;
		public static int abc_item_background_holo_light = 2130837545;
		public static int abc_list_divider_holo_dark = 2130837546;
		public static int abc_list_divider_holo_light = 2130837547;
		public static int abc_list_focused_holo = 2130837548;
		public static int abc_list_longpressed_holo = 2130837549;
		public static int abc_list_pressed_holo_dark = 2130837550;
		public static int abc_list_pressed_holo_light = 2130837551;
		public static int abc_list_selector_background_transition_holo_dark = 2130837552;
		public static int abc_list_selector_background_transition_holo_light = 2130837553;
		public static int abc_list_selector_disabled_holo_dark = 2130837554;
		public static int abc_list_selector_disabled_holo_light = 2130837555;
		public static int abc_list_selector_holo_dark = 2130837556;
		public static int abc_list_selector_holo_light = 2130837557;
		public static int abc_menu_dropdown_panel_holo_dark = 2130837558;
		public static int abc_menu_dropdown_panel_holo_light = 2130837559;
		public static int abc_menu_hardkey_panel_holo_dark = 2130837560;
		public static int abc_menu_hardkey_panel_holo_light = 2130837561;
		public static int abc_search_dropdown_dark = 2130837562;
		public static int abc_search_dropdown_light = 2130837563;
		public static int abc_spinner_ab_default_holo_dark = 2130837564;
		public static int abc_spinner_ab_default_holo_light = 2130837565;
		public static int abc_spinner_ab_disabled_holo_dark = 2130837566;
		public static int abc_spinner_ab_disabled_holo_light = 2130837567;
		public static int abc_spinner_ab_focused_holo_dark = 2130837568;
		public static int abc_spinner_ab_focused_holo_light = 2130837569;
		public static int abc_spinner_ab_holo_dark = 2130837570;
		public static int abc_spinner_ab_holo_light = 2130837571;
		public static int abc_spinner_ab_pressed_holo_dark = 2130837572;
		public static int abc_spinner_ab_pressed_holo_light = 2130837573;
		public static int abc_tab_indicator_ab_holo = 2130837574;
		public static int abc_tab_selected_focused_holo = 2130837575;
		public static int abc_tab_selected_holo = 2130837576;
		public static int abc_tab_selected_pressed_holo = 2130837577;
		public static int abc_tab_unselected_pressed_holo = 2130837578;
		public static int abc_textfield_search_default_holo_dark = 2130837579;
		public static int abc_textfield_search_default_holo_light = 2130837580;
		public static int abc_textfield_search_right_default_holo_dark = 2130837581;
		public static int abc_textfield_search_right_default_holo_light = 2130837582;
		public static int abc_textfield_search_right_selected_holo_dark = 2130837583;
		public static int abc_textfield_search_right_selected_holo_light = 2130837584;
		public static int abc_textfield_search_selected_holo_dark = 2130837585;
		public static int abc_textfield_search_selected_holo_light = 2130837586;
		public static int abc_textfield_searchview_holo_dark = 2130837587;
		public static int abc_textfield_searchview_holo_light = 2130837588;
		public static int abc_textfield_searchview_right_holo_dark = 2130837589;
		public static int abc_textfield_searchview_right_holo_light = 2130837590;
		public static int bar_top_background_black = 2130837591;
		public static int bar_top_background_white = 2130837592;
		public static int es_actionbar_back = 2130837609;
		public static int es_btn = 2130837610;
		public static int es_btn_background_normal = 2130837611;
		public static int es_btn_background_pressed = 2130837612;
		public static int es_btn_flat_background_black = 2130837613;
		public static int es_btn_flat_background_gray = 2130837614;
		public static int es_btn_flat_background_green = 2130837615;
		public static int es_btn_flat_background_red = 2130837616;
		public static int es_btn_flat_background_yellow = 2130837617;
		public static int es_btn_flat_black = 2130837618;
		public static int es_btn_flat_gray = 2130837619;
		public static int es_btn_flat_green = 2130837620;
		public static int es_btn_flat_red = 2130837621;
		public static int es_btn_flat_yellow = 2130837622;
		public static int es_btn_gray = 2130837623;
		public static int es_btn_gray_background_normal = 2130837624;
		public static int es_btn_gray_background_pressed = 2130837625;
		public static int es_btn_retake = 2130837626;
		public static int es_btn_retake_background_normal = 2130837627;
		public static int es_btn_spot = 2130837628;
		public static int es_btn_spot_background_normal = 2130837629;
		public static int es_btn_yellow = 2130837630;
		public static int es_btn_yellow_background_normal = 2130837631;
		public static int es_btn_yellow_background_pressed = 2130837632;
		public static int es_checkbox = 2130837634;
		public static int es_checkbox_background_checked = 2130837635;
		public static int es_checkbox_background_normal = 2130837636;
		public static int es_edit = 2130837637;
		public static int es_round_corner = 2130837639;
		public static int es_round_corner_pressed = 2130837640;
		public static int es_round_corner_white_normal = 2130837641;
		public static int es_round_corner_yellow = 2130837642;
		public static int es_round_corner_yellow_normal = 2130837643;
		public static int ic_launcher = 2130837679;
		public static int image_blank = 2130837683;
		public static int image_blank_failed = 2130837684;
		public static int img_pause_on = 2130837685;
		public static int img_play_on = 2130837686;
		public static int img_stop_on = 2130837687;
		public static int input_dialog_bg = 2130837691;
		public static int mm_edit_focused = 2130837698;
		public static int mm_edit_normal = 2130837699;
		public static int question_do_bg = 2130837704;
		public static int round_croner_split_line = 2130837709;
		public static int textfield = 2130837727;
		public static int up_down_split = 2130837741;
	}

	public static final class dimen {

		public static int abc_action_bar_default_height = 2131165191;
		public static int abc_action_bar_icon_vertical_padding = 2131165192;
		public static int abc_action_bar_stacked_max_height = 2131165198;
		public static int abc_action_bar_stacked_tab_max_width = 2131165190;
		public static int abc_action_bar_subtitle_bottom_margin = 2131165196;
		public static int abc_action_bar_subtitle_text_size = 2131165194;
		public static int abc_action_bar_subtitle_top_margin = 2131165195;
		public static int abc_action_bar_title_text_size = 2131165193;
		public static int abc_action_button_min_width = 2131165197;
		public static int abc_config_prefDialogWidth = 2131165189;
		public static int abc_dropdownitem_icon_width = 2131165204;
		public static int abc_dropdownitem_text_padding_left = 2131165202;
		public static int abc_dropdownitem_text_padding_right = 2131165203;
		public static int abc_panel_menu_list_width = 2131165199;
		public static int abc_search_view_preferred_width = 2131165201;
		public static int abc_search_view_text_min_width = 2131165200;
		public static int activity_horizontal_margin = 2131165220;
		public static int activity_vertical_margin = 2131165221;
		public static int item_option_padding = 2131165226;
		public static int item_question_padding_bottom = 2131165225;
		public static int item_stem_padding_bottom = 2131165224;
		public static int item_stem_section_padding_bottom = 2131165223;
		public static int menu_item_margin_right = 2131165222;
	}

	public static final class color {

		public static int abc_search_url_text_holo = 2131361818;
		public static int abc_search_url_text_normal = 2131361792;
		public static int abc_search_url_text_pressed = 2131361794;
		public static int abc_search_url_text_selected = 2131361793;
		public static int es_btn_flat = 2131361819;
		public static int window_background = 2131361814;
	}

	public static final class bool {

		public static int abc_action_bar_embed_tabs_pre_jb = 2131296256;
		public static int abc_action_bar_expanded_action_views_exclusive = 2131296257;
		public static int abc_config_actionMenuItemAllCaps = 2131296261;
		public static int abc_config_allowActionMenuItemTextWithIcon = 2131296260;
		public static int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131296259;
		public static int abc_split_action_bar_is_narrow = 2131296258;
	}

	public static final class attr {

		public static int actionBarDivider = 2130771998;
		public static int actionBarItemBackground = 2130771999;
		public static int actionBarSize = 2130771997;
		public static int actionBarSplitStyle = 2130771995;
		public static int actionBarStyle = 2130771994;
		public static int actionBarTabBarStyle = 2130771991;
		public static int actionBarTabStyle = 2130771990;
		public static int actionBarTabTextStyle = 2130771992;
		public static int actionBarWidgetTheme = 2130771996;
		public static int actionButtonStyle = 2130772005;
		public static int actionDropDownStyle = 2130772054;
		public static int actionLayout = 2130772061;
		public static int actionMenuTextAppearance = 2130772000;
		public static int actionMenuTextColor = 2130772001;
		public static int actionModeBackground = 2130772043;
		public static int actionModeCloseButtonStyle = 2130772042;
		public static int actionModeCloseDrawable = 2130772045;
		public static int actionModeCopyDrawable = 2130772047;
		public static int actionModeCutDrawable = 2130772046;
		public static int actionModeFindDrawable = 2130772051;
		public static int actionModePasteDrawable = 2130772048;
		public static int actionModePopupWindowStyle = 2130772053;
		public static int actionModeSelectAllDrawable = 2130772049;
		public static int actionModeShareDrawable = 2130772050;
		public static int actionModeSplitBackground = 2130772044;
		public static int actionModeStyle = 2130772041;
		public static int actionModeWebSearchDrawable = 2130772052;
		public static int actionOverflowButtonStyle = 2130771993;
		public static int actionProviderClass = 2130772063;
		public static int actionViewClass = 2130772062;
		public static int activityChooserViewStyle = 2130772091;
		public static int background = 2130772030;
		public static int backgroundSplit = 2130772032;
		public static int backgroundStacked = 2130772031;
		public static int buttonBarButtonStyle = 2130772007;
		public static int buttonBarStyle = 2130772006;
		public static int customNavigationLayout = 2130772033;
		public static int disableChildrenWhenDisabled = 2130772067;
		public static int displayOptions = 2130772023;
		public static int divider = 2130772029;
		public static int dividerHorizontal = 2130772010;
		public static int dividerPadding = 2130772069;
		public static int dividerVertical = 2130772009;
		public static int dropDownListViewStyle = 2130772016;
		public static int dropdownListPreferredItemHeight = 2130772055;
		public static int expandActivityOverflowButtonDrawable = 2130772090;
		public static int height = 2130772021;
		public static int homeAsUpIndicator = 2130772002;
		public static int homeLayout = 2130772034;
		public static int icon = 2130772027;
		public static int iconifiedByDefault = 2130772073;
		public static int indeterminateProgressStyle = 2130772036;
		public static int initialActivityCount = 2130772089;
		public static int isLightTheme = 2130772072;
		public static int itemPadding = 2130772038;
		public static int listChoiceBackgroundIndicator = 2130772059;
		public static int listPopupWindowStyle = 2130772017;
		public static int listPreferredItemHeight = 2130772011;
		public static int listPreferredItemHeightLarge = 2130772013;
		public static int listPreferredItemHeightSmall = 2130772012;
		public static int listPreferredItemPaddingLeft = 2130772014;
		public static int listPreferredItemPaddingRight = 2130772015;
		public static int logo = 2130772028;
		public static int navigationMode = 2130772022;
		public static int paddingEnd = 2130772040;
		public static int paddingStart = 2130772039;
		public static int panelMenuListTheme = 2130772058;
		public static int panelMenuListWidth = 2130772057;
		public static int popupMenuStyle = 2130772056;
		public static int popupPromptView = 2130772066;
		public static int progressBarPadding = 2130772037;
		public static int progressBarStyle = 2130772035;
		public static int prompt = 2130772064;
		public static int queryHint = 2130772074;
		public static int searchDropdownBackground = 2130772075;
		public static int searchResultListItemHeight = 2130772084;
		public static int searchViewAutoCompleteTextView = 2130772088;
		public static int searchViewCloseIcon = 2130772076;
		public static int searchViewEditQuery = 2130772080;
		public static int searchViewEditQueryBackground = 2130772081;
		public static int searchViewGoIcon = 2130772077;
		public static int searchViewSearchIcon = 2130772078;
		public static int searchViewTextField = 2130772082;
		public static int searchViewTextFieldRight = 2130772083;
		public static int searchViewVoiceIcon = 2130772079;
		public static int selectableItemBackground = 2130772008;
		public static int showAsAction = 2130772060;
		public static int showDividers = 2130772068;
		public static int spinnerDropDownItemStyle = 2130772071;
		public static int spinnerMode = 2130772065;
		public static int spinnerStyle = 2130772070;
		public static int subtitle = 2130772024;
		public static int subtitleTextStyle = 2130772026;
		public static int textAllCaps = 2130772092;
		public static int textAppearanceLargePopupMenu = 2130772003;
		public static int textAppearanceListItem = 2130772018;
		public static int textAppearanceListItemSmall = 2130772019;
		public static int textAppearanceSearchResultSubtitle = 2130772086;
		public static int textAppearanceSearchResultTitle = 2130772085;
		public static int textAppearanceSmallPopupMenu = 2130772004;
		public static int textColorSearchUrl = 2130772087;
		public static int textFont = 2130772125;
		public static int title = 2130772020;
		public static int titleTextStyle = 2130772025;
		public static int windowActionBar = 2130771987;
		public static int windowActionBarOverlay = 2130771988;
		public static int windowSplitActionBar = 2130771989;
	}

	public static final class anim {

		public static int abc_fade_in = 2130968576;
		public static int abc_fade_out = 2130968577;
		public static int abc_slide_in_bottom = 2130968578;
		public static int abc_slide_in_top = 2130968579;
		public static int abc_slide_out_bottom = 2130968580;
		public static int abc_slide_out_top = 2130968581;
	}
}
