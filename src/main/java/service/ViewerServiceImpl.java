package service;

import contract.ViewerService;

public final class ViewerServiceImpl implements ViewerService {
}
